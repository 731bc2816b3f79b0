/*
 * Draws a barcode as a custom View. The caller supplies text and a format; an AsyncTask encodes
 * them with MultiFormatWriter off the main thread, scales the module matrix into whole pixel
 * blocks, trims blank rows and hands the Bitmap back to the view. On completion the view's layout
 * params are resized to the bitmap, a class-wide record of the largest barcode size is updated
 * under dimensionsLock, and the view redraws centered. Barcode text and format survive
 * configuration changes through a saved-state Bundle, and onAttachedToWindow regenerates the
 * bitmap when data exists but no bitmap does.
 */
package com.obrito.plugin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.obrito.plugin.MultiFormatWriter;
import com.obrito.plugin.R;
import com.obrito.plugin.ReferencedLinearLayout;
import com.google.zxing.common.BitMatrix;
import com.obrito.plugin.utility.SypiLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BarcodeImageView extends View {

    /**
     * Guards maxDimensions, which every BarcodeImageView instance shares; index 0 holds the widest
     * and index 1 the tallest barcode layout recorded so far.
     */
    public static Object dimensionsLock = new Object();
    public static int[] maxDimensions;

    /**
     * Null until a BarcodeBitmapTask finishes; onMeasure and onDraw both branch on it.
     */
    public Bitmap barcodeBitmap;
    public String barcodeData;
    public BarcodeFormat barcodeFormat;

    /**
     * Pixel limits read from dimension resources in initDimensions; passed to the encoder and used
     * by toBitmap to pick the scale.
     */
    public int maxBarcodeWidth;
    public int maxBarcodeHeight;

    public int measuredWidth;
    public int measuredHeight;

    /**
     * Half of the measured size, recomputed in onMeasure, so onDraw centers the bitmap in the
     * space measured for it.
     */
    public int centerX;
    public int centerY;

    static {
        BarcodeImageView.maxDimensions = new int[2];
        BarcodeImageView.maxDimensions[0] = 0;
        BarcodeImageView.maxDimensions[1] = 0;
    }

    public BarcodeImageView(Context context) {
        super(context);
        barcodeBitmap = null;
        barcodeData = null;
        barcodeFormat = null;
        initDimensions();
    }

    public BarcodeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barcodeBitmap = null;
        barcodeData = null;
        barcodeFormat = null;
        initDimensions();
    }

    /**
     * The view is held only weakly, so a pending task does not keep a detached view alive. The
     * size limits are copied at construction, so the background work never reads the view's
     * fields.
     */
    public static class BarcodeBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        public final WeakReference viewRef;
        public final String data;
        public final BarcodeFormat format;
        public final int maxWidth;
        public final int maxHeight;

        public BarcodeBitmapTask(BarcodeImageView barcodeImageView, String barcodeData, BarcodeFormat barcodeFormat) {
            viewRef = new WeakReference(barcodeImageView);
            data = barcodeData;
            format = barcodeFormat;
            maxWidth = barcodeImageView.maxBarcodeWidth;
            maxHeight = barcodeImageView.maxBarcodeHeight;
        }

        public final Bitmap toBitmap(BitMatrix matrix) {
            int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int pixelScaleX;
            int pixelScaleY;

            // The longer side sets the scale and the other axis reuses the same ratio through
            // scaleRatio, keeping modules square. E.g. a 100x30 matrix with maxWidth 400 gives
            // 400/100 = 4 for X and (400*30/100)/30 = 4 for Y.
            if (matrixWidth > matrixHeight) {
                pixelScaleX = floorQuotient(matrixWidth, (double) maxWidth);
                pixelScaleY = floorQuotient(matrixHeight, scaleRatio(maxWidth, matrixHeight, matrixWidth));
            } else {
                pixelScaleY = floorQuotient(matrixHeight, (double) maxHeight);
                pixelScaleX = floorQuotient(matrixWidth, scaleRatio(maxHeight, matrixWidth, matrixHeight));
            }

            // One int per output pixel: matrixWidth*pixelScaleX wide and matrixHeight*pixelScaleY
            // tall before trimming.
            int[] pixels = new int[matrixWidth * matrixHeight * pixelScaleX * pixelScaleY];
            int offset = 0;

            // Row-major fill: each matrix row is emitted pixelScaleY times, and each module in it
            // is repeated pixelScaleX times, so every module becomes a solid black or white block.
            for (int j = 0; j < matrixHeight; ++j) {
                for (int k = 0; k < pixelScaleY; ++k) {
                    for (int x = 0; x < matrixWidth; ++x) {
                        int color = matrix.get(x, j) ? Color.BLACK : Color.WHITE;

                        for (int repeatX = 0; repeatX < pixelScaleX; ++repeatX) {
                            pixels[offset++] = color;
                        }
                    }
                }
            }

            int width = (matrixWidth * pixelScaleX);
            // Trimming removes whole rows only, so the width is unchanged and the new height
            // follows from the array length.
            pixels = trimQuietZone(pixels, width, matrixHeight * pixelScaleY);
            int height = (pixels.length / width);
            // ARGB_8888 matches the packed int colors in pixels; the stride equals the width
            // because rows are stored back to back.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        }

        @Override
        public Bitmap doInBackground(Void... args) {
            Bitmap bitmap = null;
            BitMatrix encodedBarcode = null;
            MultiFormatWriter formattedWriter = new MultiFormatWriter();
            // Any Throwable from encoding or bitmap building is logged and turns into a null
            // result, which onPostExecute ignores.
            try {
                encodedBarcode = formattedWriter.encode(data, format, maxWidth, maxHeight);
                bitmap = toBitmap(encodedBarcode);
            } catch (Throwable t) {
                SypiLog.logStackTrace(t);
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A failed encode leaves the current bitmap and layout untouched.
            if (bitmap == null) {
                return;
            }

            // The view may have been garbage-collected while the task ran; the result is then
            // dropped.
            BarcodeImageView barcodeImageView = (BarcodeImageView) viewRef.get();
            if (barcodeImageView == null) {
                return;
            }

            // Resizes the view to exactly the bitmap, creating params if the view has none yet, so
            // the layout matches the drawn size.
            ViewGroup.LayoutParams layoutParams = barcodeImageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
            } else {
                layoutParams.width = bitmap.getWidth();
                layoutParams.height = bitmap.getHeight();
            }

            // Records this size in the shared maximum before the view is refreshed.
            BarcodeImageView.updateMaxDimensions(layoutParams.width, layoutParams.height);
            barcodeImageView.barcodeBitmap = bitmap;
            barcodeImageView.setLayoutParams(layoutParams);
            barcodeImageView.invalidate();
            ReferencedLinearLayout.refreshOnUiThread();
        }

        /**
         * Divides second by first and floors: floorQuotient(100, 400.0) is 4, and
         * floorQuotient(100, 60.0) is 0.
         */
        public static int floorQuotient(int first, double second) {
            double quotient = (second / ((double) first));
            return (int) (Math.floor(quotient));
        }

        /**
         * Scans rows downward from the top and upward from the bottom, stopping in each direction
         * at the first row with a non-white pixel, and cuts the array to whole rows between those
         * bounds. If top stays 0 and bottom stays height - 1, the same array comes back; otherwise
         * a new copy does, and its length is always a multiple of width.
         */
        public static int[] trimQuietZone(int[] pixels, int width, int height) {
            int top;
            int posY1 = 0;
            for (top = posY1; posY1 < height; ++posY1) {
                boolean topEarlyOut = false;

                for (int posX = 0; posX < width; ++posX) {
                    if (pixels[posY1 * width + posX] != Color.WHITE) {
                        topEarlyOut = true;
                        break;
                    }
                    top = posY1;
                }

                if (topEarlyOut) {
                    break;
                }
            }

            int bottom;
            int posY2 = (height - 1);
            for (bottom = posY2; posY2 >= 0; --posY2) {
                boolean bottomEarlyOut = false;

                for (int currentBottomY = 0; currentBottomY < width; ++currentBottomY) {
                    if (pixels[posY2 * width + currentBottomY] != Color.WHITE) {
                        bottomEarlyOut = true;
                        break;
                    }
                    bottom = posY2;
                }

                if (bottomEarlyOut) {
                    break;
                }
            }

            if ((top == 0) && (bottom == (height - 1))) {
                return pixels;
            } else {
                return Arrays.copyOfRange(pixels, top * width, bottom * width);
            }
        }

        /**
         * Scales maxDim by the matrix aspect pixelDim/matrixDim: scaleRatio(400, 30, 100) is
         * 120.0, the pixel length the shorter side needs.
         */
        public static double scaleRatio(int maxDim, int pixelDim, int matrixDim) {
            return maxDim * (pixelDim / ((double) matrixDim));
        }
    }

    /**
     * Each axis keeps its own running maximum, so the stored width and height may come from
     * different barcodes.
     */
    public static void updateMaxDimensions(int width, int height) {
        synchronized (dimensionsLock) {
            if (width > maxDimensions[0]) {
                maxDimensions[0] = width;
            }
            if (height > maxDimensions[1]) {
                maxDimensions[1] = height;
            }
        }
    }

    public static int[] getMaxDimensions() {
        synchronized (dimensionsLock) {
            // Returns a copy, so callers cannot change the shared array outside the lock.
            return Arrays.copyOf(maxDimensions, maxDimensions.length);
        }
    }

    public final void initDimensions() {
        Resources resources = this.getContext().getResources();
        // getDimensionPixelSize converts the dimension resources to whole pixels for the current
        // display.
        maxBarcodeWidth = resources.getDimensionPixelSize(R.dimen.sypi_maxBarcodeWidth);
        maxBarcodeHeight = resources.getDimensionPixelSize(R.dimen.sypi_maxBarcodeHeight);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Covers data that was set or restored while no bitmap exists, e.g. after
        // onRestoreInstanceState refills barcodeData and barcodeFormat.
        boolean noBarcodeToDraw = (barcodeBitmap == null);
        boolean canDrawBarcode = (((!TextUtils.isEmpty(barcodeData)) && (barcodeFormat != null)));
        if (noBarcodeToDraw && canDrawBarcode) {
            generateBarcode();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (barcodeBitmap != null) {
            // Offsets from the measured center; because onMeasure sizes the view to the bitmap,
            // both are normally 0.
            int x = (centerX - (barcodeBitmap.getWidth() / 2));
            int y = (centerY - (barcodeBitmap.getHeight() / 2));
            canvas.drawBitmap(barcodeBitmap, x, y, null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs: before a bitmap exists the view reserves the maximum barcode
        // size, afterwards it takes the bitmap's exact size.
        if (barcodeBitmap == null) {
            measuredWidth = maxBarcodeWidth;
            measuredHeight = maxBarcodeHeight;
        } else {
            measuredWidth = barcodeBitmap.getWidth();
            measuredHeight = barcodeBitmap.getHeight();
        }
        centerX = (measuredWidth / 2);
        centerY = (measuredHeight / 2);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked here; any other state goes straight to the superclass.
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
        } else {
            Bundle savedState = (Bundle) state;
            // Restores data and format but not the bitmap, which onAttachedToWindow rebuilds; the
            // keys must match those in onSaveInstanceState.
            barcodeData = savedState.getString("sypi.dcBarcodeKey");
            barcodeFormat = (BarcodeFormat) savedState.getSerializable("sypi.dcBarcodeType");
            super.onRestoreInstanceState(savedState.getParcelable("saved_instance"));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle savedState = new Bundle();
        // The superclass state is nested under its own key so onRestoreInstanceState can hand it
        // back intact.
        savedState.putParcelable("saved_instance", super.onSaveInstanceState());
        savedState.putString("sypi.dcBarcodeKey", barcodeData);
        savedState.putSerializable("sypi.dcBarcodeType", barcodeFormat);
        return savedState;
    }

    public final void generateBarcode() {
        BarcodeBitmapTask barcodeBitmapTask = new BarcodeBitmapTask(this, barcodeData, barcodeFormat);
        // doInBackground ignores these arguments. execute must be called on the main thread, and a
        // new task is built each time because an AsyncTask instance can run only once.
        Void[] arguments = {null, null};
        barcodeBitmapTask.execute(arguments);
    }

    public void setBarcodeByTypeName(String displayData, String barcodeTypeName) {
        // An empty or "none" type name keeps the current barcode. Matching ignores case, coupon1d
        // maps to CODE_128 like CODE128, and any unrecognised name falls back to QR_CODE.
        if (TextUtils.isEmpty(barcodeTypeName) || "none".equalsIgnoreCase(barcodeTypeName)) {
            return;
        }
        BarcodeFormat format;
        if ("pdf417".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.PDF_417;
        } else if ("CODE39".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.CODE_39;
        } else if ("CODE128".equalsIgnoreCase(barcodeTypeName) || "coupon1d".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.CODE_128;
        } else if ("DATAMATRIX".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.DATA_MATRIX;
        } else if ("UPC".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.UPC_A;
        } else if ("ITF".equalsIgnoreCase(barcodeTypeName)) {
            format = BarcodeFormat.ITF;
        } else {
            format = BarcodeFormat.QR_CODE;
        }
        setBarcode(displayData, format);
    }

    public void setBarcode(String displayData, BarcodeFormat barcodeType) {
        // Regenerates when nothing has been set yet or when the data or the format differs;
        // passing the same pair again does nothing.
        if ((barcodeData == null) || (!barcodeData.equals(displayData)) || (((barcodeFormat == null) || (barcodeFormat != barcodeType)))) {
            barcodeData = displayData;
            barcodeFormat = barcodeType;
            generateBarcode();
        }
    }
}
