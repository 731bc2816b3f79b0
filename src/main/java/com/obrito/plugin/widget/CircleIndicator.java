/*
 * Draws a row of page-indicator dots: one outlined dot per visible page, up to maxCircles, with
 * the current page overdrawn in the fill color. Colors come from styled attributes. The radius
 * (3dp) and the spacing (six times 2dp truncated to whole pixels) are derived from display metrics
 * in the constructor. onMeasure sizes the row from count, maxCircles, radius and spacing. The
 * setters store new values, and all of them except setMaxCirclesDisplayed request a redraw.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.obrito.plugin.R;

public class CircleIndicator extends View {

    /**
     * pagePaint fills every dot, strokePaint outlines it and fillPaint marks the current page; all
     * three follow the view's alpha.
     */
    public final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * count is the number of pages, maxCircles caps how many dots are drawn and measured, and
     * currentPage is kept between 0 and count by setCurrentPage.
     */
    public int count = 0;
    public int maxCircles = 2;
    public int currentPage = 0;
    public float radius;
    public float circleSpacing;

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources contextResources = getResources();

        // The TypedArray must be recycled once read, which happens below after both colors are
        // taken.
        TypedArray attributeArray = context.obtainStyledAttributes(attrs,
                R.styleable.sypi_CircleIndicator,
                defStyle, 0);

        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(attributeArray.getColor(R.styleable.sypi_CircleIndicator_sypi_ind_page_color, Color.BLACK));

        // A stroke width of 0 draws a one-pixel hairline regardless of canvas scaling.
        float strokeWidth = 0;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.BLACK);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(attributeArray.getColor(R.styleable.sypi_CircleIndicator_sypi_ind_fill_color, Color.RED));

        // 2dp is truncated to whole pixels before multiplying by 6: density 2.0 gives 4 * 6 = 24
        // px between circle centers, density 2.625 gives 5 * 6 = 30.
        circleSpacing = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, contextResources.getDisplayMetrics()) * 6);

        // 3dp in pixels, e.g. 6 px at density 2.0.
        radius = ((contextResources.getDisplayMetrics()).density * 3);

        attributeArray.recycle();

        // getAlpha runs from 0.0 to 1.0; scaling it to Paint's 0 to 255 lets a view that starts
        // translucent begin with matching paints.
        int alpha = (int) (getAlpha() * 255.0);

        pagePaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int count = this.count;
        if (count <= 0) {
            return;
        }

        // The visible circles are centered between the doubled paddings; the first
        // circle's center is shifted by one radius.
        int visibleCircles = maxCircles;
        // Draws min(maxCircles, count) dots, e.g. 5 pages with maxCircles 2 gives two dots.
        if (visibleCircles >= count) {
            visibleCircles = count;
        }
        int paddingLeft = (getPaddingLeft() * 2);
        int width = getWidth();
        int paddingRight = (getPaddingRight() * 2);

        int snapPage = currentPage;

        float circleTop = getPaddingTop() + radius;
        // E.g. width 200, no padding, radius 6, spacing 24 and two circles: 0 + 6 + (100 - 1.5 *
        // 24 / 2) = 88, so the centers land at 88 and 112.
        float circleLeft = (float) (paddingLeft
                + radius
                + ((width - paddingLeft - paddingRight) / 2.0F
                - ((visibleCircles - 0.5) * circleSpacing) / 2.0));

        for (int i = 0; i < visibleCircles; i++) {
            float circleCenter = circleLeft + (i * circleSpacing);
            // Skips the fill pass when the page color is fully transparent; the outline is drawn
            // either way.
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(circleCenter, circleTop, radius, pagePaint);
            }
            canvas.drawCircle(circleCenter, circleTop, radius, strokePaint);
        }

        // The indicator will only show the limit number of views worth of indicators.
        // For that reason, we need to reset what the current page is to what this view is
        // capable of displaying.
        if (maxCircles > 0) {
            if (snapPage >= maxCircles) {
                snapPage = maxCircles - 1;
            }
        }

        // Drawn last so it covers the page dot at that position; e.g. currentPage 4 with
        // maxCircles 2 snaps to index 1, the last visible dot.
        canvas.drawCircle(circleLeft + (snapPage * circleSpacing), circleTop, radius, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (count <= 0) {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        }
    }

    @Override
    public boolean onSetAlpha(int alpha) {
        // The null check covers calls that arrive from the View superclass constructor, before
        // this class's field initializers have created the paints. Returning true tells View that
        // the view applies the alpha itself through its paints.
        if (pagePaint != null) {
            pagePaint.setAlpha(alpha);
            strokePaint.setAlpha(alpha);
            fillPaint.setAlpha(alpha);
        }
        return true;
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        int count = this.count;
        // Values above count clamp to count and negative values clamp to 0; onDraw then snaps the
        // fill dot to the last visible circle.
        if (currentPage > count) {
            this.currentPage = count;
        } else if (currentPage < 0) {
            this.currentPage = 0;
        } else {
            this.currentPage = currentPage;
        }
        invalidate();
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setMaxCirclesDisplayed(int maxCircles) {
        // Neither invalidates nor relayouts; the new cap takes effect at the next measure or draw.
        this.maxCircles = maxCircles;
    }

    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    public void setRadius(float radius) {
        // Dot size changes on the next draw, but the measured size only follows when a layout pass
        // runs.
        this.radius = radius;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public final int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;

        if (mode == MeasureSpec.EXACTLY) {
            // We were told how big to be
        } else {
            // Measure the height
            int paddingHeight = (getPaddingTop() + getPaddingBottom());
            // One dot diameter plus vertical padding, e.g. radius 6 with 4 px top and bottom
            // padding gives 20.
            result = (int) (2 * radius + paddingHeight);
            if (mode == MeasureSpec.AT_MOST) {
                // Respect the AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, size);
            }
        }

        return result;
    }

    public final int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        // Uses the same visible-circle count as onDraw, so the width covers only the dots that
        // will be drawn.
        int visibleCircles = maxCircles;
        if (visibleCircles >= count) {
            visibleCircles = count;
        }

        if ((mode == MeasureSpec.EXACTLY)) {
            // We were told how big to be
        } else {
            // Calculate the width according to the set visible circles count
            int paddingWidth = (getPaddingLeft() + getPaddingRight());
            // E.g. no padding, 3 circles, radius 6, spacing 24: 3*12 + 2*24 + 1 = 85.
            result = (int) (paddingWidth + (visibleCircles * 2 * radius) + ((visibleCircles - 1) * circleSpacing) + 1);
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, size);
            }
        }

        return result;
    }
}
