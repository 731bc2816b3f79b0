// Stand-in for React Native (not served here): finds a created view by its tag.
package com.facebook.react.uimanager;

import android.view.View;

public interface NativeViewHierarchyManager {
    View resolveView(int tag);
}
