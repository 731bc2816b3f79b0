/*
 * Lays children out in a single row at a fixed stride and moves them by changing the view's own
 * scroll X, rescaling every child after each scroll change. Children come from a BaseAdapter: any
 * data change removes and recreates all of them, then forces a full measure and layout by
 * invalidating the cached child counts. Touch input runs down, move, up. A move past the touch
 * slop scrolls directly. On release the view either flings by a fraction of the velocity or snaps,
 * both through a ValueAnimator that ends centred on a child index. The listener hears that index
 * when the animation ends, and hears index 0 after each layout pass that actually runs.
 */
package com.obrito.plugin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;

import com.obrito.plugin.R;

import java.lang.ref.WeakReference;

/**
 * A basic "Coverflow"-style layout view that scrolls its children horizontally and scales them
 * down by their distance from the horizontal center.
 * <p>
 * A scroll listener can be used to be notified when an item comes to a rest at the horizontal
 * center of the view.
 * <p>
 * Child view size and margins are read from the sypi_CarouselLayout attributes:
 * sypi_childWidth, sypi_childHeight, sypi_childMargin, sypi_childMarginLeft,
 * sypi_childMarginTop, sypi_childMarginRight and sypi_childMarginBottom.
 */
public class CarouselLayout extends ViewGroup {

    public interface ScrollListener {
        /**
         * A new position has come to rest at the horizontal center of the view.
         * @param index The index of the centered item
         */
        void onPositionChanged(int index);
    }

    /**
     * Set the listener to be notified when the view scrolls and a new item comes to rest at
     * the horizontal center.
     */
    public void setScrollListener(ScrollListener scrollListener) {
        // Held weakly: a listener with no other strong reference can be collected, after which
        // notifications simply stop.
        this.scrollListener = new WeakReference<>(scrollListener);
    }

    /**
     * Unregistering first stops the old adapter from repopulating this view. Calling
     * notifyDataSetChanged on the new adapter reaches populateChildren through the observer.
     * Passing null detaches but keeps the current children.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(this.dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(this.dataSetObserver);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * left − centerOffset is the scroll X that puts the child's left edge on the centre line;
     * getChildIndexAt adds centerOffset back, so the snap lands on that child.
     */
    public void scrollToView(View targetView) {
        if (targetView != null) {
            int targetX = targetView.getLeft() - this.centerOffset;
            animateScrollBy(targetX);
        }
    }

    public CarouselLayout(Context context) {
        super(context);
        setup(null);
    }

    public CarouselLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CarouselLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    public WeakReference<ScrollListener> scrollListener = new WeakReference<>(null);
    public BaseAdapter adapter;
    public boolean isDragging = false;
    /**
     * −1 means no pointer is being tracked; both touch paths check this before using the id.
     */
    public int activePointerId = -1;
    public int lastTouchX = 0;

    public VelocityTracker velTracker;
    public ValueAnimator scrollAnimator;

    public int touchSlop;
    public int minFlingVelocity;
    public int maxFlingVelocity;

    public int centerOffset; // Center X in view coordinates
    /**
     * Scroll X that centres child 0; it is recomputed in each full layout pass.
     */
    public int scrollOffset;

    /**
     * Child width plus both horizontal margins, set in onMeasure; getChildIndexAt divides by it,
     * so it must be measured before touches are mapped.
     */
    public int itemStride;

    public int contentWidth, contentHeight;
    public int childWidth, childHeight, childMarginLeft, childMarginRight, childMarginTop, childMarginBottom;

    /**
     * These hold the last raw measure specs, not pixel sizes.
     */
    public int lastWidth, lastHeight;
    public int layoutLeft, layoutTop, layoutRight, layoutBottom;
    public int lastChildCount = 0, lastMeasureChildCount = 0;

    /**
     * Maps a scroll X to the child under the centre line. Example: no padding, stride 120,
     * centerOffset 200, scrollX 100 gives centre 300 and index 2. A centre at or left of the left
     * padding gives 0, one at or past the right padding edge gives the last index, and no children
     * gives 0.
     */
    public final int getChildIndexAt(int scrollX) {
        int result = 0;

        int leftMargin = getPaddingLeft();
        int childCount = getChildCount();

        int scrollCenter = scrollX + centerOffset;
        if (childCount > 0 && scrollCenter > leftMargin) {
            if (scrollCenter >= (contentWidth - getPaddingRight())) {
                result = childCount - 1;
            } else {
                result = (scrollCenter - leftMargin) / this.itemStride;
            }
        }

        return result;
    }

    /**
     * Scroll X that centres the given child. Example: no padding, margins 10, width 100 (stride
     * 120), centerOffset 200, position 2 gives 360 − 10 − 50 − 200 = 100. Child 2 spans 250 to
     * 350, so its centre of 300 sits at scroll 100 + 200.
     */
    public final int computeScrollForPosition(int position) {
        return ((position+1) * this.itemStride) + getPaddingLeft() - this.childMarginLeft - (this.childWidth / 2) - this.centerOffset;
    }

    /**
     * Cancels any running animation, then moves linearly over 200 ms to the centred scroll of the
     * child at targetX. Cancelling an earlier animator still runs its end listener, so that
     * animator's target index is reported as well.
     */
    public final void animateFling(int targetX) {

        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        int startPosition = getScrollX();
        final int targetPosition = getChildIndexAt(targetX);
        final int endPosition = computeScrollForPosition(targetPosition);

        final int duration = 200;

        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(duration);
        scrollAnimator.setIntValues(startPosition, endPosition);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animX = (int)animation.getAnimatedValue();
                scrollTo(animX, 0);
                // Rescaling on each frame keeps the sizes in step with the animated scroll.
                updateChildScales();
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyScrollListener(targetPosition);
            }
        });
        scrollAnimator.start();

    }

    /**
     * xBy is used as an absolute scroll X, exactly as animateFling uses its argument; only the 400
     * ms duration differs.
     */
    public final void animateScrollBy(int xBy) {

        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        int startPosition = getScrollX();
        final int targetPosition = getChildIndexAt(xBy);
        final int endPosition = computeScrollForPosition(targetPosition);

        final int duration = 400;

        scrollAnimator = new ValueAnimator();
        scrollAnimator.setInterpolator(new LinearInterpolator());
        scrollAnimator.setDuration(duration);
        scrollAnimator.setIntValues(startPosition, endPosition);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animX = (int)animation.getAnimatedValue();
                scrollTo(animX, 0);
                updateChildScales();
            }
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyScrollListener(targetPosition);
            }
        });
        scrollAnimator.start();
    }

    /**
     * Scale is half the child width divided by the distance from the child's centre to the view's
     * centre line, clamped to 0.4–1.0. With width 100, a child 100 px away gets 0.5, one 25 px
     * away gets 1.0, and one 200 px away gets 0.4. A distance of 0 gives infinity, which clamps to
     * 1.0. A lone child keeps its current scale.
     */
    public final void updateChildScales() {
        int childCount = getChildCount();

        if (childCount <= 1)
            return;

        final float minScale = 0.4f;
        final float maxScale = 1.0f;

        int halfWidth = this.childWidth / 2;
        int scrollX = getScrollX() + this.centerOffset;

        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            int halfAbsX = v.getLeft() + halfWidth;
            int distance = Math.abs(scrollX - halfAbsX);
            float scale = (float)halfWidth / (float)distance;

            if (scale > 1.0f)
                scale = maxScale;
            else if (scale < minScale)
                scale = minScale;

            v.setScaleX(scale);
            v.setScaleY(scale);
        }
    }

    public final void notifyScrollListener(int position) {
        ScrollListener scrollListener = this.scrollListener.get();
        if (scrollListener != null) {
            scrollListener.onPositionChanged(position);
        }
    }

    /**
     * Example: velX −2000 px/s (finger moving left) gives flingX −311, so the target is 311 px to
     * the right of the current scroll; animateScrollBy then snaps it to a child.
     */
    public final void flingScroll(int velX) {

        // Scroll by a fixed fraction of the fling velocity.
        int flingX = (int)(velX * 0.1555);
        int flingTargetX = getScrollX() - flingX;

        animateScrollBy(flingTargetX);
    }

    /**
     * onLayout uses this to skip passes when neither the bounds nor the child count have changed.
     */
    public final boolean layoutChanged(int left, int top, int right, int bottom) {
        return  (getChildCount() != this.lastChildCount) ||
            this.layoutLeft != left ||
            this.layoutTop != top ||
            this.layoutRight != right ||
            this.layoutBottom != bottom;
    }

    /**
     * Compares raw specs, so any change in mode or size counts as a change.
     */
    public boolean measureChanged(int widthMeasureSpec, int heightMeasureSpec) {
        return (getChildCount() != this.lastMeasureChildCount) ||
            this.lastWidth != widthMeasureSpec ||
            this.lastHeight != heightMeasureSpec;
    }

    /**
     * Takes the gesture away from children once a move passes the touch slop. The down event is
     * recorded here as well, because a child may consume it before onTouchEvent sees it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isDragging)
            return true;

        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    handleTouchDown(ev);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (this.activePointerId != -1) {

                        // An exception from an invalid pointer lookup is swallowed by the catch
                        // below, and the event is then not intercepted.
                        int dragPointer = ev.findPointerIndex(this.activePointerId);
                        int dragX = (int) ev.getX(dragPointer);

                        if (Math.abs(dragX - this.lastTouchX) > this.touchSlop) {
                            this.isDragging = true;
                        }

                        return this.isDragging;
                    }
                }
            }
        } catch (Exception err) {
            // Ignore invalid pointer data
        }

        return false;
    }

    /**
     * Routes events by their raw action, and ACTION_POINTER_UP ends a drag the same way as up or
     * cancel. Any exception falls back to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return handleTouchDown(ev);

                case MotionEvent.ACTION_MOVE:
                    return handleTouchMove(ev);

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    return handleTouchUp(ev);
            }
        }
        catch (Exception err) {
            // Ignore invalid pointer data
        }

        return super.onTouchEvent(ev);
    }


    /**
     * Reports a size built from the child dimensions and ignores the specs' limits. Example: 5
     * children of 100 × 100 with 10 px margins and no padding give 600 × 120. If the specs and
     * child count are unchanged, the cached size is reused and the children are not measured
     * again.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!measureChanged(widthMeasureSpec, heightMeasureSpec)) {
            setMeasuredDimension(this.contentWidth, this.contentHeight);
            return;
        }

        this.lastWidth = widthMeasureSpec;
        this.lastHeight = heightMeasureSpec;
        this.lastMeasureChildCount = getChildCount();

        this.contentWidth = getPaddingRight() + getPaddingLeft() +
            (this.lastMeasureChildCount * (this.childMarginLeft + this.childMarginRight + this.childWidth));
        this.contentHeight = getPaddingTop() + getPaddingBottom() +
                                this.childMarginTop + this.childMarginBottom + this.childHeight;

        // onLayout and the touch-to-index mapping both depend on this value, so measure must run
        // before either.
        this.itemStride = this.childWidth + this.childMarginLeft + this.childMarginRight;

        setMeasuredDimension(this.contentWidth, this.contentHeight);

        int loopIndex = 0;
        int widthSpec = MeasureSpec.makeMeasureSpec(this.childWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(this.childHeight, MeasureSpec.EXACTLY);
        while (loopIndex < this.lastMeasureChildCount) {
            View v = getChildAt(loopIndex);
            v.measure(widthSpec, heightSpec);
            loopIndex++;
        }
    }

    /**
     * Does nothing unless the bounds or the child count changed. When it runs, it places the
     * children left to right, resets the scroll to centre child 0 and reports index 0, so each
     * full pass returns to the first item.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {

        if (!layoutChanged(l, t, r, b))
            return;

        int childCount = getChildCount();

        this.layoutLeft = l;
        this.layoutTop = t;
        this.layoutRight = r;
        this.layoutBottom = b;
        this.lastChildCount = childCount;

        // Half the view's width, the x of the centre line relative to the scroll position.
        this.centerOffset = (r - l) / 2;

        int childX = getPaddingLeft();
        // Equals computeScrollForPosition(0).
        this.scrollOffset = childX + this.itemStride - this.childMarginLeft - (this.childWidth / 2) - this.centerOffset;

        int childY = getPaddingTop() + this.childMarginTop;

        int loopIndex = 0;
        while (loopIndex < childCount) {
            View v = getChildAt(loopIndex);

            childX += this.childMarginLeft;
            v.layout(childX, childY, childX + this.childWidth, childY + this.childHeight);

            childX += this.childWidth + this.childMarginRight;
            loopIndex++;
        }

        scrollTo(this.scrollOffset, 0);
        updateChildScales();
        notifyScrollListener(0);
    }

    /**
     * Stops any running snap so the finger takes over, starts velocity tracking and records the
     * first pointer as the one to follow.
     */
    public final boolean handleTouchDown(MotionEvent ev) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }

        getVelTracker().addMovement(ev);

        this.activePointerId = ev.getPointerId(0);
        this.lastTouchX = (int)ev.getX(this.activePointerId);

        return true;
    }

    public final boolean handleTouchMove(MotionEvent ev) {

        if (this.activePointerId == -1)
            return super.onTouchEvent(ev);

        int dragPointer = ev.findPointerIndex(activePointerId);
        final int x = (int)ev.getX(dragPointer);

        // Before the slop is crossed, lastTouchX follows every move, so the slop is measured
        // between consecutive move events rather than from the down point.
        if (!this.isDragging) {
            if (Math.abs(x - this.lastTouchX) > this.touchSlop) {
                this.isDragging = true;
            }
        }

        if (!this.isDragging) {
            this.lastTouchX = x;
            return super.onTouchEvent(ev);
        }

        getVelTracker().addMovement(ev);

        // Scrolling by the negative delta makes the content follow the finger: moving right lowers
        // the scroll X.
        int deltaX = x - this.lastTouchX;
        setScrollX(getScrollX() - deltaX);
        updateChildScales();

        this.lastTouchX = x;

        return true;
    }

    /**
     * Acts only when a real drag is in progress; otherwise the superclass handles the event.
     */
    public final boolean handleTouchUp(MotionEvent ev) {
        if (this.isDragging && this.activePointerId != -1) {

            int dragPointer = ev.findPointerIndex(activePointerId);
            if (dragPointer < 0)
                return super.onTouchEvent(ev);

            int x = (int)ev.getX(dragPointer);
            getVelTracker().addMovement(ev);
            // Velocity is in px per second, capped at maxFlingVelocity. Below minFlingVelocity the
            // view instead snaps to the child under the centre after applying the last movement.
            getVelTracker().computeCurrentVelocity(1000, this.maxFlingVelocity);

            int velX = (int)getVelTracker().getXVelocity(this.activePointerId);
            if (Math.abs(velX) > this.minFlingVelocity) {
                flingScroll(velX);
            }
            else {
                int xDelta = x - this.lastTouchX;
                animateFling(getScrollX() - xDelta);
            }

            resetTouchState();

            return true;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Created on first use; resetTouchState recycles and clears it, so the next gesture gets a
     * fresh tracker.
     */
    private VelocityTracker getVelTracker() {
        if (this.velTracker == null) {
            this.velTracker = VelocityTracker.obtain();
        }

        return this.velTracker;
    }

    public void resetTouchState() {
        this.activePointerId = -1;
        this.isDragging = false;
        getVelTracker().recycle();
        this.velTracker = null;
    }

    /**
     * Must run after readAttributes because it reads childWidth.
     */
    public final void initTouchConfig() {

        ViewConfiguration viewCfg = ViewConfiguration.get(getContext());
        this.touchSlop = viewCfg.getScaledTouchSlop();
        this.minFlingVelocity = viewCfg.getScaledMinimumFlingVelocity();

        // The fling cap scales with item width: a 100 px child gives 6500 px/s.
        this.maxFlingVelocity = this.childWidth * 65;

    }

    /**
     * Defaults are 100 dp square children with zero margins, for example 200 px at density 2.0.
     * Non-positive sizes fall back to the default, and a negative shared margin becomes 0 before
     * serving as each side's default.
     */
    public final void readAttributes(AttributeSet attrs) {

        this.layoutLeft = 0;
        this.layoutTop = 0;
        this.layoutRight = 0;
        this.layoutBottom = 0;

        final Resources res = getResources();
        int childWidthDefault = (int)(100.0f * res.getDisplayMetrics().density);
        int childMarginDefault = (int)(0.0f * res.getDisplayMetrics().density);
        this.childWidth = this.childHeight = childWidthDefault;
        this.childMarginLeft = this.childMarginRight = this.childMarginTop = this.childMarginBottom = childMarginDefault;
        this.lastWidth = this.lastHeight = 0;

        if (attrs == null)
            return;

        final Context context = getContext();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.sypi_CarouselLayout);

        this.childWidth = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childWidth, childWidthDefault);
        this.childHeight = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childHeight, childWidthDefault);
        this.childWidth = (this.childWidth > 0) ? this.childWidth : childWidthDefault;
        this.childHeight = (this.childHeight > 0) ? this.childHeight : childWidthDefault;

        childMarginDefault = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childMargin, childMarginDefault);
        childMarginDefault = (childMarginDefault > 0) ? childMarginDefault : 0;
        this.childMarginLeft = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childMarginLeft, childMarginDefault);
        this.childMarginTop = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childMarginTop, childMarginDefault);
        this.childMarginRight = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childMarginRight, childMarginDefault);
        this.childMarginBottom = a.getDimensionPixelSize(R.styleable.sypi_CarouselLayout_sypi_childMarginBottom, childMarginDefault);

        a.recycle();
    }


    /**
     * readAttributes must come first because initTouchConfig uses childWidth.
     */
    public final void setup(AttributeSet attrs) {
        readAttributes(attrs);
        initTouchConfig();
    }

    /**
     * Needs a non-null adapter; it is reached only through the observer, which is registered only
     * for a non-null adapter. The InLayout variants avoid a layout request per child, and one
     * requestLayout follows at the end.
     */
    public final void populateChildren() {
        removeAllViewsInLayout();

        int itemCount = adapter.getCount();
        int childIdx = 0;

        while (childIdx < itemCount) {

            ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A null convertView means every child is newly created rather than reused.
            View view = adapter.getView(childIdx, null, this);
            addViewInLayout(view, -1, lps);
            childIdx++;
        }

        // The children are new, so the next measure and layout must run in full.
        this.lastChildCount = -1;
        this.lastMeasureChildCount = -1;
        requestLayout();
    }

    /**
     * Both a change and an invalidation rebuild all the children.
     */
    public final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            populateChildren();
        }

        @Override
        public void onInvalidated() {
            populateChildren();
        }
    };

}
