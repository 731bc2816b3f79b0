/*
 * Shows a ListAdapter's items as stacked children of a vertical LinearLayout, asking the adapter
 * for a fresh view at each position. setAdapter moves the DataSetObserver to the new adapter and
 * builds the children at once. Later change or invalidation notifications reach rebuildViews
 * through the static refresh helper, which throws away every child and creates all positions
 * again.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Basic adapter view that renders the adapter output in a vertically oriented LinearLayout.
 * Views are not recycled, so it only suits lists with few items.
 */
public class FlatListView extends LinearLayout {

    /**
     * Registered on the current adapter. Both notification kinds are handled the same way, by a
     * full rebuild of this view's children.
     */
    public class DataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            refresh(FlatListView.this);
        }

        @Override
        public void onInvalidated() {
            refresh(FlatListView.this);
        }
    }

    public ListAdapter adapter = null;
    public DataSetObserver observer = null;

    public FlatListView(Context context) {
        this(context, null, 0);
    }

    public FlatListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Unregistering before the swap stops the old adapter from rebuilding this view after it has
     * been replaced. A null adapter is accepted and leaves the view empty.
     */
    public void setAdapter(ListAdapter adapter) {
        // unregister the old observer
        if (this.adapter != null && observer != null)
            this.adapter.unregisterDataSetObserver(observer);

        this.adapter = adapter;
        // create a new observer
        observer = new DataObserver();
        if (this.adapter != null)
            this.adapter.registerDataSetObserver(observer);

        // Builds the children right away, so the view matches the new adapter without waiting for
        // a data notification.
        rebuildViews();

    }

    /**
     * Passing null as convertView means no view is reused: an adapter with 5 items yields 5 new
     * child views on every notification.
     */
    public final void rebuildViews() {
        // clear old views
        removeAllViewsInLayout();
        // add new ones
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; ++i) {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                );
                View child = adapter.getView(i, null, FlatListView.this);
                // addViewInLayout skips a layout request per child; the single requestLayout and
                // invalidate after the loop cover all additions.
                addViewInLayout(child, -1, params);
            }
        }

        requestLayout();
        invalidate();
    }

    public static void refresh(FlatListView view) {
        view.rebuildViews();
    }
}
