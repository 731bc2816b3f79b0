package com.obrito.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.obrito.plugin.ColorStyler;
import com.obrito.plugin.ConfigManager;
import com.obrito.plugin.WebViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link StepProgressView} implements a customizable, horizontally oriented step
 * progress element.
 * <p>
 * {@link StepProgressView} depicts what steps are to be completed, which are complete and which is
 * current for a multi-step process. Steps are specified using descriptive strings. Visual details,
 * such as text size, colors and step separation are adjustable. {@link StepProgressView} is only
 * concerned with drawing the progress element, and doesn't offer any user-interaction beyond the
 * default views that come with it. The progress element will be only wide enough to contain all the
 * supplied steps. Consumers should employ
 * {@link #setStepNames(List)} to adjust
 * which steps are currently in play, and {@link #setCurrentStep(String)} to
 * indicate which step is current. {@link StepProgressView} will revise its appearance accordingly.
 */
public class StepProgressView extends View {

    /**
     * textSpacing is whole pixels of padding on each side of a step name. maxTextWidth is the
     * widest name in pixels, and recalculateLayout sets it.
     */
    public int textSpacing, maxTextWidth;
    public float stepWidth, totalHeight, circleRadius, stepGap,
            textBaseline, textHeight, centerX, lineLength;

    /**
     * currentStep is a zero-based index into stepNames. recalculateLayout resets it to 0.
     */
    public int activeColor, inactiveColor, currentStep;

    /**
     * Its own monitor guards it wherever it is replaced, copied or read for drawing.
     */
    public final List<String> stepNames = new ArrayList<>();

    public Paint activeLinePaint, inactiveLinePaint,
            activeTextPaint, inactiveTextPaint;

    public Rect textBounds;

    /**
     * Basic {@link StepProgressView} constructor.
     * See {@link View#View(Context)}.
     */
    public StepProgressView(final Context context) {
        super(context);
        init();
    }

    /**
     * Standard {@link StepProgressView} constructor.
     * See {@link View#View(Context, AttributeSet)}.
     */
    public StepProgressView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0 /* no default style */);
    }

    /**
     * Basic {@link StepProgressView} constructor.
     * See {@link View#View(Context, AttributeSet, int)}.
     */
    public StepProgressView(
            final Context context, final AttributeSet attrs, final int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    /**
     * Update the active and inactive colors.
     *
     * @param active The color to paint the path highlighting the current step.
     * @param inactive The color to paint the path highlighting steps in the future.
     */
    public void setColors(final int active, final int inactive) {
        // The colors are stored on a later pass of the UI thread's message loop, not at call time.
        // onDraw copies them into the paints.
        post(new Runnable() {
            @Override
            public void run() {
                activeColor = active;
                inactiveColor = inactive;
                invalidate();
            }
        });
    }

    /**
     * Update the displayed steps.
     * The replacements here will completely overwrite any current steps.
     * The steps collection should be ordered by expected progress.
     *
     * @param newSteps The list of steps to display.
     */
    public void setStepNames(final List<String> newSteps) {
        // The old steps are cleared first, so afterwards the view shows only newSteps.
        synchronized (stepNames) {
            stepNames.clear();
            stepNames.addAll(newSteps);
        }
        // This also resets the current step to 0, so call setCurrentStep after setStepNames.
        recalculateLayout();
    }

    /**
     * Alter the step that is marked active.
     * This method looks up the provided step name, and calls the indexed form of this method.
     * If the named step can't be found, no change occurs.
     *
     * @param stepName The name of the step to highlight as active.
     */
    public void setCurrentStep(final String stepName) {
        // When names repeat, the first one that equals stepName wins. With no match, currentStep
        // stays as it was.
        for (int i = 0; i < stepNames.size(); i++) {
            if (stepNames.get(i).equals(stepName)) {
                setCurrentStep(i);
                break;
            }
        }
    }

    /**
     * Alter the step that is marked active.
     * If the step is greater than the number of current steps, no change occurs.
     *
     * @param step The step to highlight as active.
     */
    public void setCurrentStep(final int step) {
        synchronized (stepNames) {
            if (step - 1 < stepNames.size()) {
                currentStep = step;
            }
        }
    }

    /**
     * Set the size for displayed step names.
     *
     * @param size The desired text size, scaled by the display metrics.
     */
    public void setTextSize(final float size) {
        // Both text paints always get the same size, and drawStep relies on this when it measures
        // with the active paint only.
        final float pixelSize = WebViewHelper.toPixels(WebViewHelper.getDisplayMetrics(), size);
        activeTextPaint.setTextSize(pixelSize);
        inactiveTextPaint.setTextSize(pixelSize);
        // A new text size also resets the current step to 0, because recalculateLayout clears it.
        recalculateLayout();
    }

    /**
     * Set the spacing around step names.
     *
     * @param deltaDp The padding in DP on each side of a step name.
     */
    public void setTextSpacing(final float deltaDp) {
        textSpacing = (int)Math.ceil(WebViewHelper.toPixels(WebViewHelper.getDisplayMetrics(), deltaDp));
        recalculateLayout();
    }

    public final Paint createActiveTextPaint() {
        // FILL_AND_STROKE makes circles drawn with the text paints solid discs. The color is read
        // from activeColor when the paint is created, so init sets the colors before calling this.
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(activeColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(0.0f);
        return paint;
    }

    public final Paint createInactiveTextPaint() {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(inactiveColor);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(false);
        paint.setStrokeWidth(0.0f);
        return paint;
    }

    /**
     * Measurement routine.
     * See {@link View#onMeasure(int, int)}
     */
    @Override
    public void onMeasure(final int widthSpec, final int heightSpec) {
        final int stepCount;
        synchronized (stepNames) {
            stepCount = stepNames.size();
        }

        final int maxWidth = WebViewHelper.getMeasureSpecSize(widthSpec);
        final int maxHeight = WebViewHelper.getMeasureSpecSize(heightSpec);

        // With fewer than two steps, or a spec size of zero, the view measures 0 x 0 and onDraw
        // draws nothing.
        if (maxWidth != 0 && maxHeight != 0 && stepCount >= 2) {
            final int widthMode = MeasureSpec.getMode(widthSpec);
            final int heightMode = MeasureSpec.getMode(heightSpec);

            // Each step gets an equal cell, e.g. 3 steps of 92px give 276px.
            final int calculatedWidth = (int)Math.ceil(stepWidth * stepCount);
            final int calculatedHeight = (int)Math.ceil(totalHeight);

            // In EXACTLY mode the view takes the parent's size. Otherwise it uses the calculated
            // size, capped at the available size.
            final int measuredWidth = MeasureSpec.EXACTLY == widthMode ||
                    calculatedWidth > maxWidth ? maxWidth : calculatedWidth;
            final int measuredHeight = MeasureSpec.EXACTLY == heightMode ||
                    calculatedHeight > maxHeight ? maxHeight : calculatedHeight;

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    /**
     * Draw routine.
     * See {@link View#onDraw(Canvas)}
     */
    @Override
    public void onDraw(final Canvas canvas) {
        // The step names and current step are read together.
        synchronized (stepNames) {
            final int stepCount = stepNames.size();
            if (stepCount < 2) {
                return;
            }

            // The paint colors are refreshed on every draw, so a setColors call shows on the next
            // frame.
            activeLinePaint.setColor(activeColor);
            activeTextPaint.setColor(activeColor);
            inactiveLinePaint.setColor(inactiveColor);
            inactiveTextPaint.setColor(inactiveColor);

            final int lastStep = stepCount - 1;
            for (int i = 0; i < stepCount; i++) {
                final String name = stepNames.get(i);

                // Steps up to and including the current one get an active circle and an active
                // incoming line. The outgoing line is active only before the current step, so the
                // path lights up to the current circle and stops there.
                final StepState circle = i <= currentStep ? StepState.ACTIVE : StepState.INACTIVE;
                final StepState text = i == currentStep ? StepState.ACTIVE : StepState.INACTIVE;
                final StepState leftLine = i <= currentStep ? StepState.ACTIVE : StepState.INACTIVE;
                final StepState rightLine = i < currentStep ? StepState.ACTIVE : StepState.INACTIVE;

                // The first step has no line on its left, and the last step has none on its right.
                final StepState effectiveLeftLine = 0 == i ? StepState.HIDDEN : leftLine;
                final StepState effectiveRightLine = lastStep == i ? StepState.HIDDEN : rightLine;

                canvas.save();
                // Each step draws in its own cell, with the origin at the cell's left edge.
                canvas.translate(i * stepWidth, 0.0f);

                drawStep(canvas, name, circle, text, effectiveLeftLine, effectiveRightLine);

                canvas.restore();
            }
        }
    }

    /*
     * Draw the content required to represent the provided step, assuming it's at the current origin.
     */
    public final void drawStep(
            final Canvas canvas, final String name,
            final StepState circle, final StepState text,
            final StepState leftLine, final StepState rightLine) {
        // Measure text and set position.
        activeTextPaint.getTextBounds(name, 0, name.length(), textBounds);
        // Subtracting textBounds.left removes the glyph's left bearing, so the ink itself is
        // centered on centerX rather than the advance box.
        final float textX = centerX - (textBounds.width() / 2) - textBounds.left;

        // Draw text at its baseline.
        if (StepState.ACTIVE == text) {
            canvas.drawText(name, textX, textBaseline, activeTextPaint);
        } else {
            canvas.drawText(name, textX, textBaseline, inactiveTextPaint);
        }

        // Draw circle.
        final float circleX = centerX;
        // The circle sits stepGap below the text block, and its bottom edge lands exactly at
        // totalHeight.
        final float circleY = textHeight + stepGap + circleRadius;
        if (StepState.ACTIVE == circle) {
            canvas.drawCircle(circleX, circleY, circleRadius, activeTextPaint);
        } else {
            canvas.drawCircle(circleX, circleY, circleRadius, inactiveTextPaint);
        }

        // Draw connecting lines between circles.
        drawConnectors(canvas, leftLine, rightLine, circleY);
    }

    public final void drawConnectors(
            final Canvas canvas, final StepState leftLine, final StepState rightLine,
            final float y) {
        // The left line runs from the cell edge to the circle's left edge, and the right line from
        // the circle's right edge to the cell edge. With stepWidth 92 and radius 10, lineLength is
        // 36, so the lines cover 0-36 and 56-92 and neighbouring cells join without a gap.
        float startX = 0.0f, endX = startX + lineLength;
        switch (leftLine) {
            case INACTIVE:
                canvas.drawLine(startX, y, endX, y, inactiveLinePaint);
                break;
            case ACTIVE:
                canvas.drawLine(startX, y, endX, y, activeLinePaint);
                break;
            default:
                break;
        }
        startX = endX + circleRadius + circleRadius;
        endX = startX + lineLength;
        switch (rightLine) {
            case INACTIVE:
                canvas.drawLine(startX, y, endX, y, inactiveLinePaint);
                break;
            case ACTIVE:
                canvas.drawLine(startX, y, endX, y, activeLinePaint);
                break;
            default:
                break;
        }
    }

    /*
     * Set up layout defaults.
     */
    public final void init() {
        textBounds = new Rect();

        currentStep = 0;
        activeColor = Color.BLACK;
        inactiveColor = Color.LTGRAY;

        final DisplayMetrics metrics = WebViewHelper.getDisplayMetrics();
        // The padding is rounded up to whole pixels, so stepWidth is never narrower than the text.
        textSpacing = (int)Math.ceil(WebViewHelper.toPixels(metrics, 8f));
        circleRadius = WebViewHelper.toPixels(metrics, 5f);
        stepGap = WebViewHelper.toPixels(metrics, 2f);

        final float lineWidth = WebViewHelper.toPixels(metrics, 2.5f);
        final float textSize = WebViewHelper.toPixels(metrics, 14f);

        // The line paints reuse the text paint setup with a wider stroke. onDraw overwrites their
        // colors.
        activeLinePaint = createActiveTextPaint();
        activeLinePaint.setStrokeWidth(lineWidth);
        inactiveLinePaint = createInactiveTextPaint();
        inactiveLinePaint.setStrokeWidth(lineWidth);

        activeTextPaint = createActiveTextPaint();
        activeTextPaint.setTextSize(textSize);
        inactiveTextPaint = createInactiveTextPaint();
        inactiveTextPaint.setTextSize(textSize);
    }

    /*
     * Recalculate the layout size and draw points.
     */
    public final void recalculateLayout() {
        maxTextWidth = 0;
        textHeight = 0;
        currentStep = 0;

        final Rect bounds = new Rect();
        final Paint.FontMetrics fontMetrics = activeTextPaint.getFontMetrics();
        // fontMetrics.top is negative, so negating it puts the top of the tallest glyph at y = 0.
        textBaseline = -1 * fontMetrics.top;

        final List<String> names;
        synchronized (stepNames) {
            // The names are copied under the lock and measured outside it, which keeps text
            // measurement out of the critical section.
            names = new ArrayList<>(stepNames);
        }

        for (final String stepName : names) {
            activeTextPaint.getTextBounds(stepName, 0, stepName.length(), bounds);
            final int measuredWidth = bounds.width();
            final int goodWidth = maxTextWidth > measuredWidth ? maxTextWidth : measuredWidth;
            maxTextWidth = goodWidth;
        }

        // textHeight spans from the top of the text block to the font's lowest descent.
        textHeight = textBaseline + fontMetrics.bottom;
        // stepWidth is the padding on both sides plus the widest name, e.g. 16 + 16 + 60 = 92.
        stepWidth = textSpacing + textSpacing + maxTextWidth;
        totalHeight = textHeight + stepGap + circleRadius + circleRadius;

        centerX = stepWidth / 2f;
        // lineLength is half the cell minus the circle radius, e.g. 46 - 10 = 36.
        lineLength = centerX - circleRadius;

        requestLayout();
        invalidate();
    }

    /*
     * The drawable states for a step element.
     */
    public enum StepState {
        /**
         * HIDDEN is used only for the connector lines at the two ends of the row.
         */
        INACTIVE,
        ACTIVE,
        HIDDEN,
    }

    /**
     * Update the colors for application nav.
     *
     * @param progressView Instance to update the colors for
     * @param view         View to be updated Bg color
     */
    public static void applyApplyNavTheme(StepProgressView progressView, View view) {
        final ConfigManager config = ConfigManager.getInstance();
        progressView.setColors(
                ColorStyler.getPrimaryFontColor(config, "apply_nav_font_color_prim"),
                ColorStyler.getSecondaryFontColor(config, "apply_nav_font_color_sec"));
        view.setBackgroundColor(ColorStyler.getBackgroundColor(config, "apply_nav_bg_color"));
    }

    /**
     * Update the colors for user id lookup nav.
     *
     * @param progressView Instance to update the colors for
     * @param view         View to be updated Bg color
     */
    public static void applyLookupUserIdTheme(StepProgressView progressView, View view) {
        // Unlike the other themes, these colors come straight from ConfigManager.getColor, with
        // black and light gray as the text defaults, the same as init.
        final ConfigManager config = ConfigManager.getInstance();
        progressView.setColors(
                config.getColor("lookup_userid_nav_font_color_prim", "nav_font_Color_prim", Color.BLACK),
                config.getColor("lookup_userid_nav_font_color_sec", "nav_font_Color_sec", Color.LTGRAY));
        view.setBackgroundColor(config.getColor("lookup_userid_nav_bg_color", "nav_font_Color_bg", Color.GRAY));
    }

    /**
     * Update the colors for password reset nav.
     *
     * @param progressView Instance to update the colors for
     * @param view         View to be updated Bg color
     */
    public static void applyPasswordResetTheme(StepProgressView progressView, View view) {
        final ConfigManager config = ConfigManager.getInstance();
        progressView.setColors(
                ColorStyler.getPrimaryFontColor(config, "password_reset_nav_font_color_prim"),
                ColorStyler.getSecondaryFontColor(config, "password_reset_nav_font_color_sec"));
        view.setBackgroundColor(ColorStyler.getBackgroundColor(config, "password_reset_nav_bg_color"));
    }

    /**
     * Update the colors for user registration nav.
     *
     * @param config       Configuration to read the colors from
     * @param progressView Instance to update the colors for
     * @param view         View to be updated Bg color
     */
    public static void applyUserRegistrationTheme(ConfigManager config, StepProgressView progressView, View view) {
        // The caller passes in the config here instead of this method calling
        // ConfigManager.getInstance().
        progressView.setColors(
                ColorStyler.getPrimaryFontColor(config, "user_registration_nav_font_color_prim"),
                ColorStyler.getSecondaryFontColor(config, "user_registration_nav_font_color_sec"));
        view.setBackgroundColor(ColorStyler.getBackgroundColor(config, "user_registration_nav_bg_color"));
    }

}
