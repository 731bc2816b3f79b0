/*
 * Stacks up to three children, each wrapped in a SleeveWrapper: index 0 is the foreground, 1 the
 * sleeve, 2 the footer pinned at the bottom. The sleeve is laid out at the top and moved with setY
 * to a minimized position that leaves peekHeight plus the footer showing. Touches starting near
 * its current top drag it, and on release animateSleeveTo slides it to the top or back down.
 * measureSelf treats a short height as an open keyboard, and applySleeveState then hides the
 * sleeve and footer and turns off touch.
 */
package com.obrito.plugin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.obrito.plugin.R;
import com.obrito.plugin.SleeveWrapper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layout with a foreground, a sleeve and a footer. The sleeve can be dragged or flung between
 * its minimized and expanded positions. The sleeve and footer are hidden while the keyboard
 * appears to be shown, judged by the measured height of the layout.
 */
public class SleevedLayout extends ViewGroup {
    /**
     * Display height in pixels, read once at construction; measureSelf compares the layout height
     * against 60 percent of it.
     */
    public final int screenHeight;
    public final int peekHeight;
    public final int footerHeight;
    /**
     * Height of the grab band below the sleeve's current top. Example: 80dp at density 2 is 160
     * px, and with a 100 px footer the band is 210 px.
     */
    public final int touchZoneHeight;
    public final int touchSlop;
    public final int minFlingVelocity;
    public final int maxFlingVelocity;
    public int contentHeight = 0;
    public int measuredHeight = 0;
    public int measuredWidth = 0;
    public View fgView = null;
    public View sleeveView = null;
    public View footerView = null;

    /** Track if sleeve is maximized */
    public boolean expanded = false;
    public boolean touchOnSleeve = false;
    public boolean dragging = false;
    /**
     * Starts true, so a new layout skips the sleeve and footer in measure and layout until
     * setSleeveIsHidden(false) is called.
     */
    public boolean sleeveHidden = true;
    public boolean touchControlsDisabled = false;
    /**
     * True if the keyboard is assumed to be shown, judged by the measured height. Used to hide
     * and show the sleeve contents.
     */
    public boolean keyboardShown = false;
    /**
     * Holds the keyboard state seen while expanded; setKeyboardIsShown stores it here instead of
     * hiding an open sleeve, and collapseSleeve clears it.
     */
    public boolean keyboardStatePending = false;
    /**
     * Set just before a slide starts and cleared in its end callback; onInterceptTouchEvent reads
     * it to refuse new grabs mid-slide.
     */
    public AtomicBoolean animating = new AtomicBoolean(false);

    /**
     * Both are set in layoutSleeve. sleeveTopY is the sleeve's layout top and its expanded resting
     * Y; minimizedTop is its collapsed resting Y.
     */
    public int sleeveTopY;
    public int minimizedTop;
    public int activePointerId = MotionEvent.INVALID_POINTER_ID;
    public float lastTouchY = -1;
    public VelocityTracker velocityTracker = null;
    public ValueAnimator slideAnimator = null;

    /**
     * Callbacks are held weakly, so callers must keep their own reference, or the runnable may be
     * collected and then silently skipped.
     */
    public WeakReference<Runnable> scrollToTopRef = new WeakReference<Runnable>(null);
    public WeakReference<Runnable> maximizeRef = new WeakReference<Runnable>(null);

    public interface SleeveStateListener {
        void onCollapsed();

        void onExpanded();
    }

    /**
     * Deferred form of the sleeve-state update that setSleeveIsHidden posts when the foreground is
     * not yet known. It returns early if no measure pass has set fgView.
     */
    public final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (fgView == null) {
                return;
            }
            SleeveWrapper frame = (SleeveWrapper) fgView;
            applySleeveState(frame);
            frame.requestLayout();
            invalidate();
        }
    };

    /**
     * expandSleeve and collapseSleeve post these runnables, so the slide starts on a later pass of
     * the UI thread's queue.
     */
    public final Runnable expandRunnable = new Runnable(){
        @Override
        public void run() {
            animateSleeveTo(true);
        }
    };

    public final Runnable collapseRunnable = new Runnable(){
        @Override
        public void run() {
            animateSleeveTo(false);
        }
    };

    public SleevedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleevedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final Resources res = context.getResources();
        final DisplayMetrics metrics = res.getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        peekHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f, metrics);
        footerHeight = res.getDimensionPixelSize(R.dimen.sypi_sleeve_footer_height);
        touchZoneHeight = peekHeight + footerHeight / 2;

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();

        // Clears any background through super, because this class's own background setters ignore
        // their arguments.
        super.setBackgroundDrawable(null);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * The wrapper, not the given view, becomes the child, so getChildAt returns wrappers and the
     * caller's params go to the wrapper's addView. A fourth child throws. The first wrapper gets a
     * height of 0 while the sleeve is hidden or the keyboard shown, else peekHeight plus
     * footerHeight. The third gets accessibility importance 2, IMPORTANT_FOR_ACCESSIBILITY_NO.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int childCount = getChildCount();
        if (childCount >= 3) {
            throw new IllegalStateException("Can not addElement anymore children to SleevedLayout");
        }

        SleeveWrapper frame = new SleeveWrapper(getContext());
        if (childCount == 0) {
            frame.height = sleeveHidden || keyboardShown ? 0 : peekHeight + footerHeight;
        }

        if (childCount == 2) {
            frame.setIsHidden(false);
            frame.setImportantForAccessibility(2);
        }

        frame.addView(child, params);
        super.addView(frame, index, new SleeveLayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        ));
    }

    /** Resets the scroll and moves the sleeve to its minimized position at once */
    public void collapseImmediately() {
        // No animation or callbacks are involved; only the scrolls, the sleeve Y and the expanded
        // flag change.
        final int left = 0;
        final int top = 0;
        if (sleeveView != null) {
            sleeveView.scrollTo(left, top);
            sleeveView.setY(minimizedTop);
        }

        if (fgView != null) {
            fgView.scrollTo(left, top);
        }
        expanded = false;
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof SleeveLayoutParams;
    }

    /** Forces the foreground/sleeve back to their natural starting position */
    public void resetScroll() {
        int left = 0;
        int top = 0;
        if (sleeveView != null) {
            sleeveView.scrollTo(left, top);
        }

        if (fgView != null) {
            fgView.scrollTo(left, top);
        }

        // The scroll-to-top callback runs after both scrolls are reset, and only if its referent
        // is still alive.
        Runnable onScrollToTopRunnable = scrollToTopRef.get();
        if (onScrollToTopRunnable != null) {
            onScrollToTopRunnable.run();
        }
    }

    /** the Y position that the sleeve rests at when it is minimized */
    public int getFgMinimizedTop() {
        return minimizedTop;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Child placement uses local coordinates: each helper gets l = 0, r = width, b = height, t
        // = 0. contentHeight subtracts the footer and is clamped to 0 when the layout is shorter
        // than the footer. The sleeve is laid out after the foreground and is drawn above it
        // because of child order.
        int width = right - left;
        int height = bottom - top;
        contentHeight = height - footerHeight;
        contentHeight = contentHeight < 0 ? 0 : contentHeight;

        layoutFg(0, width, height, 0);
        layoutSleeve(0, width, height, 0);
        layoutFooter(0, width, height, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureSelf(widthMeasureSpec, heightMeasureSpec);

        if (getChildCount() < 1) {
            return;
        }

        // Child references are refreshed on every measure pass, so fgView, sleeveView and
        // footerView stay null until a measure runs after the children are added.
        fgView = getChildAt(0);
        if (fgView.getVisibility() != View.GONE) {
            SleeveLayoutParams lp = (SleeveLayoutParams) fgView.getLayoutParams();
            int widthSpec = measureWidthSpec(lp, measuredWidth);
            int heightSpec = measureHeightSpec(lp, measuredHeight);
            fgView.measure(widthSpec, heightSpec);
        }

        if (getChildCount() < 2) {
            return;
        }

        sleeveView = getChildAt(1);
        // While hidden or under the keyboard the sleeve is not measured and keeps its previous
        // measured size. measureSelf has already updated keyboardShown during this same pass.
        if (!sleeveHidden && !keyboardShown && sleeveView.getVisibility() != View.GONE) {
            SleeveLayoutParams lp = (SleeveLayoutParams) sleeveView.getLayoutParams();
            int widthSpec = measureWidthSpec(lp, measuredWidth);
            int heightSpec = measureHeightSpec(lp, measuredHeight);
            sleeveView.measure(widthSpec, heightSpec);
        }

        if (getChildCount() < 3) {
            return;
        }

        footerView = getChildAt(2);
        if (footerView.getVisibility() != View.GONE) {
            SleeveLayoutParams lp = (SleeveLayoutParams) footerView.getLayoutParams();
            int widthSpec = measureWidthSpec(lp, measuredWidth);
            // The footer is always measured exactly footerHeight tall, whatever its layout params
            // say.
            int heightSpec = MeasureSpec.makeMeasureSpec(footerHeight, MeasureSpec.EXACTLY);

            footerView.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }

        Bundle b = (Bundle) state;
        // Only the hidden and keyboard flags are restored. expanded is not saved, so a recreated
        // layout starts collapsed.
        sleeveHidden = b.getBoolean("sypi.sleeveIsHidden");
        keyboardShown = b.getBoolean("sypi.keyboardIsShown");

        super.onRestoreInstanceState(b.getParcelable("saved_instance"));
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putBoolean("sypi.sleeveIsHidden", sleeveHidden);
        bundle.putBoolean("sypi.keyboardIsShown", keyboardShown);

        return bundle;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts nothing while hidden, under the keyboard, or with touch turned off.
        if (sleeveHidden || keyboardShown) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        if (touchControlsDisabled) {
            return false;
        } else if (action == MotionEvent.ACTION_DOWN) {
            // A down inside the band from the sleeve's current Y to Y plus touchZoneHeight claims
            // the gesture, unless a slide is running. Later events are intercepted only once
            // onTouchMove has set dragging.
            final float y = ev.getY();
            final int top = (int) sleeveView.getY();
            final int bottom = top + touchZoneHeight;

            boolean inBounds = (y >= top && y <= bottom);
            // Don't intercept starting from active animating state
            if (inBounds && animating.get()) {
                return false;
            }

            touchOnSleeve = inBounds;
            return inBounds;
        }

        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sleeveHidden || keyboardShown) {
            return false;
        } else if (touchControlsDisabled || !touchOnSleeve) {
            return false;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                onTouchDown(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                onTouchMove(ev);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                onTouchEnd(ev);
                break;
            }
        }

        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    /**
     * One pointer is tracked at a time: another down is ignored while one is active. Each gesture
     * gets a new VelocityTracker, which resetTouchState recycles.
     */
    public final void onTouchDown(MotionEvent ev) {
        if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
            return;
        }

        final int idx = ev.getActionIndex();
        final float y = ev.getY(idx);

        activePointerId = ev.getPointerId(idx);
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        lastTouchY = y;
    }

    public final void onTouchMove(MotionEvent ev) {
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
            return;
        }

        velocityTracker.addMovement(ev);
        final int pointerIndex = ev.findPointerIndex(activePointerId);
        // For move events getActionIndex is 0, so a move is handled only when the tracked pointer
        // sits at index 0.
        if (pointerIndex != ev.getActionIndex()) {
            return;
        }

        final int n = ev.getHistorySize();
        if (!dragging) {
            // A drag starts once the finger is more than touch slop away from the down point. With
            // history the oldest batched sample is measured, otherwise the current one. Example:
            // slop 16, down at 500, sample at 520; 20 > 16, so dragging starts.
            boolean hadDelta = (n > 0)
                    ? Math.abs(lastTouchY - ev.getHistoricalY(pointerIndex, 0)) > touchSlop
                    : Math.abs(lastTouchY - ev.getY(pointerIndex)) > touchSlop;
            dragging = hadDelta;
            if (!dragging) {
                return;
            }
        }

        // Process history, coalesced moves first
        for (int i = 0; i < n; i++) {
            // Batched samples are applied oldest first, and dragSleeve advances lastTouchY at each
            // accepted step.
            dragSleeve(ev.getHistoricalY(pointerIndex, i));
        }

        dragSleeve(ev.getY(pointerIndex));
    }

    public final void onTouchEnd(MotionEvent ev) {
        if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
            return;
        }

        int idx = ev.findPointerIndex(activePointerId);
        if (idx != ev.getActionIndex()) {
            return;
        }

        velocityTracker.addMovement(ev);
        // Velocity is in pixels per second, capped at maxFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
        float yVelocity = velocityTracker.getYVelocity(idx);
        float vy = Math.abs(yVelocity);

        // A fling decides by direction only: negative, upward velocity expands. A slow drag
        // settles at whichever rest is nearer the finger. Example: sleeveTopY 0, minimizedTop
        // 1000, release at 400; 400 < 600, so it expands. A tap without a drag toggles.
        if (vy >= (float) minFlingVelocity) {
            boolean toExpanded = yVelocity < 0;
            animateSleeveTo(toExpanded);
        } else {
            if (dragging) {
                float y = ev.getY(idx);
                boolean toExpanded = y - sleeveTopY < (minimizedTop - y);
                animateSleeveTo(toExpanded);

            } else {
                animateSleeveTo(!expanded);
            }
        }

        // Runs after every handled end of the tracked pointer, including cancel, clearing the
        // pointer, the drag flags and the tracker.
        resetTouchState();
    }

    /**
     * Parameters are in the order (l, r, b, t). The foreground spans from t down to
     * measuredHeight, placed horizontally by gravity.
     */
    public final void layoutFg(int l, int r, int b, int t) {
        if (fgView == null || fgView.getVisibility() == View.GONE) {
            return;
        }

        SleeveLayoutParams lp = (SleeveLayoutParams) fgView.getLayoutParams();

        final int width = fgView.getMeasuredWidth();
        int childLeft = computeHorizontalPosition(lp, l, r, width);

        int childRight = childLeft + width;
        int childTop = t;

        int childBottom = childTop + measuredHeight;

        childBottom = childBottom < 0 ? 0 : childBottom;
        fgView.layout(childLeft, childTop, childRight, childBottom);
    }

    public final void layoutSleeve(int l, int r, int b, int t) {
        if (sleeveView == null ||
                sleeveView.getVisibility() == View.GONE ||
                sleeveHidden ||
                keyboardShown) {
            return;
        }

        SleeveLayoutParams lp = (SleeveLayoutParams) sleeveView.getLayoutParams();
        final int width = sleeveView.getMeasuredWidth();
        final int childLeft = computeHorizontalPosition(lp, l, r, width);

        final int childRight = childLeft + width;
        final int childTop = t;
        int childBottom = childTop + measuredHeight;
        childBottom = childBottom < 0 ? 0 : childBottom;
        // The sleeve is laid out at the top with full height, so its layout top is the expanded
        // rest.
        sleeveTopY = childTop;

        // Example: height 1800, footer 100, peek 160 gives minimizedTop 1540, clamped to 0 on very
        // short layouts.
        minimizedTop = (b - footerHeight - peekHeight);
        minimizedTop = minimizedTop < 0 ? 0 : minimizedTop;

        sleeveView.layout(childLeft, childTop, childRight, childBottom);
        // When expanded the Y is left alone, so a relayout does not drop an open sleeve back down.
        if (!expanded) {
            sleeveView.setY(minimizedTop);
        }
    }

    public final void layoutFooter(int l, int r, int b, int t) {
        if (footerView == null ||
                footerView.getVisibility() == View.GONE ||
                sleeveHidden ||
                keyboardShown) {
            return;
        }

        // The footer fills the full-width strip of footerHeight at the bottom.
        footerView.layout(0, b - footerHeight, r, b);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new SleeveLayoutParams(p);
    }

    @Override
    public SleeveLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new SleeveLayoutParams(getContext(), attrs);
    }

    @Override
    public SleeveLayoutParams generateDefaultLayoutParams() {
        return new SleeveLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public boolean isSleeveHidden() {
        return sleeveHidden;
    }

    public final void measureSelf(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width < 0) {
            width = 0;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height < 0) {
            height = 0;
        }

        measuredHeight = height;
        measuredWidth = width;
        setMeasuredDimension(width, height);
        // Integer math: a 2000 px screen gives a threshold of 1200, so any height below 1200
        // counts as keyboard shown.
        boolean keyboardIsShowing = height < ((screenHeight * 6) / 10);
        setKeyboardIsShown(keyboardIsShowing);
    }

    public void setTouchControlsAreDisabled(boolean isDisabled) {
        touchControlsDisabled = isDisabled;
    }

    public void setOnMaximizeCb(Runnable cb) {
        maximizeRef = new WeakReference<Runnable>(cb);
    }

    public void setScrollToTopRunnable(Runnable cb) {
        scrollToTopRef = new WeakReference<Runnable>(cb);
    }

    public void expandSleeve() {
        if (expanded) {
            return;
        }

        post(expandRunnable);
    }

    public void collapseSleeve() {
        if (!expanded) {
            return;
        }

        keyboardStatePending = false;
        post(collapseRunnable);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setSleeveIsHidden(boolean isHidden) {
        sleeveHidden = isHidden;

        if (fgView != null && fgView instanceof SleeveWrapper) {
            SleeveWrapper frame = (SleeveWrapper) fgView;
            applySleeveState(frame);
            frame.requestLayout();
            invalidate();
        }  else {
            postDelayed(layoutRunnable, 50);
        }
    }

    /**
     * Nothing changes while hidden. While expanded only the pending state is recorded. Otherwise
     * the flag and the wrapper state change only on a real transition. It requests no layout,
     * because it runs inside measureSelf.
     */
    private void setKeyboardIsShown(boolean isShown){
        if (sleeveHidden) {
            return;
        }

        if (isExpanded()) {
            if (keyboardStatePending == isShown) {
                return;
            }
            keyboardStatePending = isShown;
            return;
        }

        if (isShown == keyboardShown) {
            return;
        }
        keyboardShown = isShown;
        if (fgView != null && fgView instanceof SleeveWrapper) {
            SleeveWrapper frame = (SleeveWrapper) fgView;
            applySleeveState(frame);
        }
    }

    /**
     * Expects sleeveView and footerView to have been set by a measure pass with three children.
     * The foreground wrapper's height tracks the peek plus footer area, or 0 when the sleeve is
     * gone.
     */
    public final void applySleeveState(SleeveWrapper frame) {
        if (sleeveHidden || keyboardShown) {
            frame.height = 0;
            sleeveView.setVisibility(View.GONE);
            footerView.setVisibility(View.GONE);
            touchControlsDisabled = true;
        } else {
            frame.height = peekHeight + footerHeight;
            touchControlsDisabled = false;
            sleeveView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing while hidden or under the keyboard. expanded changes only in the end callback,
     * so during the 200 ms slide it still shows the old state.
     */
    public final void animateSleeveTo(final boolean maximize) {
        if (sleeveHidden || keyboardShown) {
            return;
        }
        // Cancelling first stops two animators from writing the sleeve's Y at once; the new slide
        // starts from wherever the old one stopped.
        ValueAnimator va = slideAnimator;
        if (va != null && va.isRunning()) {
            slideAnimator.cancel();
        }
        slideAnimator = new ValueAnimator();
        slideAnimator.setInterpolator(new AccelerateInterpolator());
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float newY = (Float) animation.getAnimatedValue();
                sleeveView.setY(newY);
            }
        });
        // The target is one of the two rests set in layoutSleeve: the layout top when expanding,
        // minimizedTop when collapsing.
        float targetY = maximize ? sleeveTopY : minimizedTop;
        slideAnimator.setFloatValues(sleeveView.getY(), targetY);
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Scroll resets happen when the slide starts, so content is at its top while the
                // sleeve moves.
                sleeveView.scrollTo(0, 0);
                if (fgView != null) {
                    fgView.scrollTo(0, 0);
                }
                Runnable onScrollTo = scrollToTopRef.get();
                if (onScrollTo != null) {
                    onScrollTo.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing animating here lets onInterceptTouchEvent accept grabs again.
                expanded = maximize;
                animating.set(false);

                Runnable onMaximize = maximizeRef.get();
                if (onMaximize != null) {
                    onMaximize.run();
                }

                // Looks up fgCardView among the descendants and tells its first child, if it
                // implements SleeveStateListener, which state was reached.
                ViewGroup vg = (ViewGroup) findViewById(R.id.fgCardView);
                if (vg.getChildAt(0) instanceof SleeveStateListener) {
                    SleeveStateListener foreground = (SleeveStateListener) vg.getChildAt(0);
                    if (isExpanded()) {
                        foreground.onExpanded();
                    } else {
                        foreground.onCollapsed();
                    }
                }
            }
        });
        animating.set(true);
        slideAnimator.start();
    }

    /**
     * Moves the sleeve by the delta from the last accepted Y. A step past either rest is dropped
     * without updating lastTouchY, so the next delta is measured from the last accepted point.
     * Example: sleeve at 990, minimizedTop 1000, finger 20 down gives 1010, which is rejected.
     */
    public final void dragSleeve(float y) {
        if (!touchOnSleeve) {
            return;
        }
        final float dy = y - lastTouchY;
        final float newY = sleeveView.getY() + dy;

        if (newY < sleeveTopY) {
            return;
        } else if (newY > minimizedTop) {
            return;
        }
        sleeveView.setY(newY);
        lastTouchY = y;
    }

    public final void resetTouchState() {
        dragging = false;
        touchOnSleeve = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        lastTouchY = -1;
        activePointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /**
     * The second argument is a pixel size, measuredWidth, not a spec. Example: width 1080 with
     * margins of 20 gives 1040. A fixed width of 2000 is capped to 1040 EXACTLY, WRAP_CONTENT
     * gives 1040 AT_MOST, and MATCH_PARENT gives 1040 EXACTLY.
     */
    public static int measureWidthSpec(SleeveLayoutParams lp, int widthMeasureSpec) {
        int contentWidth = widthMeasureSpec - lp.rightMargin - lp.leftMargin;
        int mode = View.MeasureSpec.EXACTLY;
        if (lp.width >= 0) {
            contentWidth = Math.min(lp.width, contentWidth);
        } else if (lp.width == LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.AT_MOST;
        }

        return View.MeasureSpec.makeMeasureSpec(contentWidth, mode);
    }

    /**
     * Unlike the width, margins are not subtracted, and a fixed lp.height is used as is, without
     * capping it to the available height.
     */
    public static int measureHeightSpec(SleeveLayoutParams lp, int heightMeasureSpec) {
        int contentHeight = heightMeasureSpec;
        int mode = View.MeasureSpec.EXACTLY;
        if (lp.height >= 0) {
            contentHeight = lp.height;
        }  else if (lp.height == LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.AT_MOST;
        }

        return View.MeasureSpec.makeMeasureSpec(contentHeight, mode);
    }

    public static int computeHorizontalPosition(SleeveLayoutParams lp, int l, int r, int childWidth) {
        int gravity = lp.gravity;
        // A gravity of -1 means unset in FrameLayout params and defaults to top-start.
        if (gravity == -1) {
            gravity = Gravity.TOP | Gravity.START;
        }
        // The layout direction is fixed at 0, left-to-right, so START always resolves to the left
        // edge.
        int layoutDirection = 0;
        final int absoluteGravity = Gravity.getAbsoluteGravity(gravity, layoutDirection);

        int childLeft = 0;
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // Example: l 0, r 1080, child 800, no margins gives childLeft 140.
                childLeft = l +
                        (r - l - childWidth) / 2 +
                        lp.leftMargin -
                        lp.rightMargin;
                break;
            case Gravity.END:
                childLeft = r - childWidth - lp.rightMargin;
                break;
            case Gravity.START:
            default:
                childLeft = l + lp.leftMargin;
                break;
        }

        return childLeft;
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {

    }

    @Override
    public void setBackgroundDrawable(Drawable background) {

    }

    @Override
    public void setBackground(Drawable background) {

    }

    /**
     * Extends FrameLayout params to reuse their gravity and margin fields, which the measure and
     * position helpers read.
     */
    public static class SleeveLayoutParams extends FrameLayout.LayoutParams {
        public SleeveLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public SleeveLayoutParams(int width, int height) {
            super(width, height);
        }

        public SleeveLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
