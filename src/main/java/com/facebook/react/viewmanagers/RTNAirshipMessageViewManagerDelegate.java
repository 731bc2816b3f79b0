/*
 * Routes React Native prop updates for this view to its view manager. setProperty matches the prop
 * name, sends "messageId" to the manager's setMessageId, and passes every other name to
 * BaseViewManagerDelegate for the common view props.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RTNAirshipMessageViewManagerDelegate<
    T extends View,
    U extends BaseViewManager<T, ? extends LayoutShadowNode> & RTNAirshipMessageViewManagerInterface<T>>
    extends BaseViewManagerDelegate<T, U> {
  public RTNAirshipMessageViewManagerDelegate(U viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(T view, String propertyName, @Nullable Object value) {
    switch (propertyName) {
      case "messageId":
        // A null value is passed on as null. Any other value is cast to String, so a non-String
        // value throws ClassCastException.
        mViewManager.setMessageId(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propertyName, value);
    }
  }
}
