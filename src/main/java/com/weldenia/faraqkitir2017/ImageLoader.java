/*
 * Decodes a drawable resource at a power-of-two sample size so that it stays at least as wide as
 * the screen, and sets it on an ImageView.
 */
package com.weldenia.faraqkitir2017;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Shows a drawable image resource, scaled down to the screen's width.
 */
final class ImageLoader {

    private ImageLoader() {
    }

    static void load(ImageView view, Resources resources, int resId) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass reads only the image's size into bounds and builds no bitmap.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int width = resources.getDisplayMetrics().widthPixels;
        // The size doubles while the next halving would still be at least screen width. A
        // 4000-pixel image on a 1080-pixel screen gives 2 (2000 wide), because 1000 would be too
        // narrow. The width > 0 test stops the loop from running endlessly when no width is known.
        while (width > 0 && bounds.outWidth / (options.inSampleSize * 2) >= width) {
            options.inSampleSize *= 2;
        }
        view.setImageBitmap(BitmapFactory.decodeResource(resources, resId, options));
    }
}
