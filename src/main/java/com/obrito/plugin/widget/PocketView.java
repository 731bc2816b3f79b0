/*
 * Draws a fixed-height footer: a background with a thin top line and a half-oval notch whose
 * inside is cut to transparency, plus a translucent black copy offset as a shadow. onMeasure sizes
 * the view from its measure spec, derives the notch width and offset from that width, and drops
 * the cached bitmap. onDraw then rebuilds the cache through drawShadow, which renders
 * createPocketBitmap twice into it. The cache is reused until the next measure pass.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.obrito.plugin.R;

/**
 * Draws a footer strip with a pocket-shaped cutout and a drop shadow.
 */
public class PocketView extends View {
    /**
     * Composited image that onDraw paints; null means it must be rebuilt, and every measure pass
     * sets it back to null.
     */
    public Bitmap cachedBitmap = null;
    public int footerHeight = 0;
    public Paint clearPaint = new Paint();
    public int pocketHeight;
    public int pocketOffsetX;
    public float arcWidth;
    public int backgroundColor = Color.WHITE;
    /**
     * One density-independent pixel converted to pixels; used for the line thickness and to widen
     * the filled arc past the cleared arc.
     */
    public final float strokeWidth;
    public float arcOffsetY;
    public static final int[] BACKGROUND_ATTRS = {android.R.attr.background};

    public PocketView(Context context) {
        this(context, null);
    }

    public PocketView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PocketView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        footerHeight = res.getDimensionPixelSize(R.dimen.sypi_sleeve_footer_height);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, metrics);

        TypedArray ta = context.obtainStyledAttributes(attrs, BACKGROUND_ATTRS);
        ta.recycle();

        initPaint(metrics);
    }

    public final void initPaint(DisplayMetrics metrics) {
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setAntiAlias(true);
        clearPaint.setAlpha(0x00);
        clearPaint.setStyle(Paint.Style.FILL);
        // CLEAR mode erases destination pixels under the shape whatever the paint color, which is
        // what punches the see-through pocket.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Width comes from getMeasuredWidth, so this must run after a measure pass has given the view
     * a non-zero width, or Bitmap.createBitmap rejects the size.
     */
    public final Bitmap createPocketBitmap() {
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);

        Bitmap pocketBitmap = Bitmap.createBitmap(getMeasuredWidth(), footerHeight, Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(pocketBitmap);
        canvas.drawColor(backgroundColor);
        // The line sits at half the stroke width, so the whole stroke lies inside the bitmap
        // instead of half of it being clipped above y 0.
        canvas.drawLine(
                0,
                strokeWidth / 2f,
                getMeasuredWidth(),
                strokeWidth / 2f,
                strokePaint
        );

        // Shifts the origin right to the notch and up by half the pocket height, so only the lower
        // half of the arc bounds lands inside the bitmap.
        canvas.translate(pocketOffsetX, 0 - arcOffsetY);

        RectF strokedArc = new RectF();
        strokedArc.left = 0;
        strokedArc.top = 0;
        strokedArc.right = 0 + arcWidth;
        strokedArc.bottom = 0 + pocketHeight;

        // The filled arc is widened by half a stroke on the left, right and bottom, so once the
        // inner arc is cleared a rim about one stroke thick stays as the outline.
        RectF fillArc = new RectF(strokedArc);
        fillArc.set(
                fillArc.left - strokeWidth / 2f,
                fillArc.top,
                fillArc.right + strokeWidth / 2f,
                fillArc.bottom + strokeWidth / 2f
        );

        // A sweep from 0 to 180 degrees runs clockwise from the right edge and covers the lower
        // half of the oval; useCenter closes it into a solid shape. The same shape drawn with the
        // clear paint then empties the inside.
        canvas.drawArc(fillArc, 0f, 180f, true, strokePaint);
        canvas.drawArc(strokedArc, 0, 180, true, clearPaint);

        return pocketBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The cache is built lazily here, after measuring has set the width and notch geometry.
        if (cachedBitmap == null) {
            drawShadow();
        }
        canvas.drawBitmap(cachedBitmap, 0, 0, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width < 0) {
            width = 0;
        }

        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (height < 0) {
            height = 0;
        }

        setMeasuredDimension(width, height);

        // Example: width 1000 gives arcWidth 150 and pocketOffsetX 620, so the notch spans x 620
        // to 770; arcOffsetY is half the footer height.
        pocketHeight = footerHeight;
        arcWidth = (int) Math.floor(width * 0.15f);
        pocketOffsetX = (int) Math.floor(width * 0.62f);
        arcOffsetY = pocketHeight * 0.5f;
        cachedBitmap = null;
    }

    /**
     * The shadow pass keeps the pocket's alpha but paints it black at alpha 50. The translate and
     * the 4.5 draw offset cancel vertically, so the shadow lands at (3, 0) and the plain pocket at
     * (0, 4.5). The shadow therefore shows 3 px right of and 4.5 px above the pocket, and the
     * pocket's bottom 4.5 px falls outside the cache.
     */
    public final void drawShadow() {
        Bitmap pocketBitmap = createPocketBitmap();
        cachedBitmap = Bitmap.createBitmap(
                getMeasuredWidth(),
                footerHeight,
                Bitmap.Config.ARGB_8888
        );
        Canvas c = new Canvas(cachedBitmap);
        c.save();
        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setAlpha(50);
        shadowPaint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
        c.translate(3, -4.5f);
        c.drawBitmap(pocketBitmap, 0, 4.5f, shadowPaint);
        c.restore();
        c.drawBitmap(pocketBitmap, 0, 4.5f, null);
    }
}
