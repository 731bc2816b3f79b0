/*
 * Creates a scroll view that fills its parent and inflates the empty-state layout into itself,
 * stretched to the full viewport height.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

public class EmptyView extends NestedScrollView {

  public EmptyView(Context context) {
    super(context);

    setLayoutParams(new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT));
    setFillViewport(true);

    LayoutInflater.from(getContext()).inflate(
      R.layout.sypi_empty_view,
      this,
      true);

  }
}
