/*
 * Draws a pinned section header for an attached RecyclerView onto this text view's own canvas,
 * over its text. Each onDraw asks the HeaderProvider which header owns the first visible item,
 * then inflates, binds and measures a fresh header view. It draws that view at the top, or shifted
 * up when the next header reaches its bottom edge. Attaching the list also adds a scroll listener
 * that redraws on scrolls and a click handler that scrolls back to the header, so setListener and
 * setRecyclerView must both run before the first draw.
 */
package com.obrito.plugin.coreviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderView extends AppCompatTextView {

    public interface HeaderProvider {

        boolean isHeader(int position);

        @LayoutRes
        int getLayoutForHeader(int headerPosition);

        int getHeaderPosition(int childPosition);

        void bindHeader(View header, int headerPosition);
    }

    /**
     * onDraw and scrollToStickyHeader read this directly, so it must be set before the first draw
     * or click.
     */
    public RecyclerView recyclerView;
    public HeaderProvider listener;
    public boolean drawHeader = true;
    /**
     * Raised by scrollToStickyHeader and lowered once the list reports SCROLL_STATE_SETTLING;
     * while raised, onScrolled skips invalidate.
     */
    public boolean smoothScrolling;

    public StickyHeaderView(Context context) {
        this(context, null);
    }

    public StickyHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StickyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a new header view on every call. The list is passed as parent only so the inflated
     * layout params resolve; the provider then binds the view for the owning header position.
     */
    public final View inflateHeader(int childPosition, RecyclerView parent) {
        int headerPosition = listener.getHeaderPosition(childPosition);
        @LayoutRes
        int layoutRes = listener.getLayoutForHeader(headerPosition);
        View header = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        listener.bindHeader(header, headerPosition);
        return header;
    }

    public final void measureAndLayout(ViewGroup parent, View header) {
        // The header is measured as a child of the list would be: its width is bounded by the list
        // width less horizontal padding, and its height is left unconstrained so a wrap-content
        // header takes its natural height.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(),
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(),
                View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidth, childHeight);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    /**
     * Top is inclusive and bottom exclusive: for y = 48, a child spanning 30..100 matches and one
     * ending at 48 does not. onDraw passes the header's bottom, which equals its measured height
     * because it was laid out at the origin.
     */
    public final View findChildAtY(RecyclerView parent, int y) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > y && child.getTop() <= y) {
                return child;
            }
        }
        return null;
    }

    // The next header pushes the current one up as it scrolls into place.
    public final void drawPushedHeader(Canvas canvas, View header, View childUnder) {
        canvas.save();
        // Puts the header's bottom on the top of the child beneath it: with header height 48 and
        // child top 30, it shifts by -18.
        canvas.translate(0, childUnder.getTop() - header.getHeight());
        header.draw(canvas);
        canvas.restore();
    }

    public final void drawStickyHeader(Canvas canvas, View header) {
        canvas.save();
        canvas.translate(0, 0);
        header.draw(canvas);
        canvas.restore();
    }

    /**
     * Only scrolls when the owning header lies above the first visible item; other layout managers
     * and an already visible header do nothing.
     */
    public final void scrollToStickyHeader(View view) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int headerPosition = listener.getHeaderPosition(firstVisibleItemPosition);
            if (headerPosition < firstVisibleItemPosition) {
                smoothScrolling = true;
                recyclerView.smoothScrollToPosition(headerPosition);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Stays -1 for other layout managers, and findFirstVisibleItemPosition also gives -1 for
        // an empty list; either way nothing is drawn.
        int childAdapterPosition = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            childAdapterPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        if (childAdapterPosition == -1) {
            return;
        }
        View header = inflateHeader(childAdapterPosition, recyclerView);
        measureAndLayout(recyclerView, header);
        View childInContact = findChildAtY(recyclerView, header.getBottom());
        if (drawHeader) {
            // Pinned at the top unless the list child under the header's bottom edge is itself a
            // header, which then pushes this one up.
            if (childInContact == null || !listener.isHeader(recyclerView.getChildAdapterPosition(childInContact))) {
                drawStickyHeader(canvas, header);
            } else {
                drawPushedHeader(canvas, header, childInContact);
            }
        }
    }

    public void setDrawHeader(boolean drawHeader) {
        this.drawHeader = drawHeader;
    }

    public void setListener(HeaderProvider listener) {
        this.listener = listener;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    smoothScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (smoothScrolling) {
                    return;
                }
                invalidate();
            }
        });
        setOnClickListener(this::scrollToStickyHeader);
    }
}
