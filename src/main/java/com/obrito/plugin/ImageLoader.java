package com.obrito.plugin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obrito.plugin.utility.SypiLog;

/**
 * Static class that loads an Image.
 */
public abstract class ImageLoader {
    /**
     * Loads an image into the given view.
     * @param imageUrl Image url that needs to be loaded
     * @param imageView Image View where bitmap would be set after the load
     */
    public static void loadImage(String imageUrl, ImageView imageView) {
        // 0 is Resources.ID_NULL, which is not a real resource id.
        loadImageWithPlaceholder(imageUrl, imageView, 0);
    }

    /**
     * Initialise the screen size variables for the current screen's width and height.
     */
    public static void initScreenSize() {
        ensureScreenSize();
    }

    /**
     * Both stay null until loadDisplayMetrics runs. ensureScreenSize treats a null screenWidth as
     * "not loaded yet".
     */
    public static Integer screenHeight;
    public static Integer screenWidth;

    /**
     * Loads the variables for the screen height and width
     */
    public static void loadDisplayMetrics() {
        // Resources.getSystem() gives whole-device metrics rather than those of a window or
        // activity, and needs no Context.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    /**
     * Load the image with a placeholder when actual bitmap is loading
     * @param imageUrl Image Url that needs to be loaded
     * @param imageView Image View where bitmap would be set after load
     * @param placeHolderRes placeholder resource that is shown when actual bitmap is loaded
     */
    public static void loadImageWithPlaceholder(String imageUrl, ImageView imageView, int placeHolderRes) {
        // A null or empty URL, or a null view, is logged and ignored. Nothing is thrown and the
        // view is left unchanged.
        if (TextUtils.isEmpty(imageUrl)) {
            SypiLog.e("SyPI","Unable to load image. Bad url");
            return;
        }

        if(imageView == null) {
            SypiLog.e("SyPI","Unable to load image. Null imageView");
            return;
        }

        // The application context ties the request to the app rather than an activity. The timeout
        // is 60 * 1000 = 60,000 ms, which is 60 seconds.
        RequestBuilder<Bitmap> loader = Glide.with(PlugInCore.getOrCreateInstance().getAppContext())
                .asBitmap()
                .load(imageUrl)
                .timeout(60 * 1000);

        // A CustomTarget sets the bitmap by hand in onResourceReady. The drawables passed to
        // onLoadCleared and onLoadFailed are only logged, never put on the view.
        loader.placeholder(placeHolderRes).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                SypiLog.i("Sypi","Ready to load image");
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                SypiLog.i("Sypi", "Clear to loaded image");
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                SypiLog.i("Sypi","Failed to load image");
            }
        });
    }

    /**
     * Loads the screen size if it is not known yet
     */
    public static void ensureScreenSize() {
        // Metrics load once. Later changes such as rotation are seen only if loadDisplayMetrics is
        // called again.
        if (screenWidth == null)
            loadDisplayMetrics();
    }
}
