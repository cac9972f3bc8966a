/*
 * Implements a Picasso Transformation. transform copies the bitmap's pixels into an int array and
 * runs three passes, each a horizontal box blur followed by a vertical one, swapping between two
 * arrays. It then scales every pixel's alpha by the configured alpha and returns a new ARGB_8888
 * bitmap. key puts the radius and alpha in the cache key, so blurs configured differently are
 * cached apart.
 */
package com.miretro.edgecontroller.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs a picture (three box blurs, close to a Gaussian one) and sets its alpha, for the art
 * behind Now Playing.
 */
public class BlurTransformation implements Transformation {
    private static final int DEFAULT_RADIUS = 10;
    private static final int DEFAULT_ALPHA = 128;

    private final int radius;
    private final int alpha;

    public BlurTransformation(Context context) {
        this(context, DEFAULT_RADIUS, DEFAULT_ALPHA);
    }

    public BlurTransformation(Context context, int radius, int alpha) {
        this.radius = radius;
        this.alpha = alpha;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so after the loop the result is in pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, true);
            boxBlur(buffer, pixels, width, height, false);
        }
        for (int i = 0; i < pixels.length; i++) {
            // Scales the existing alpha rather than replacing it: with alpha 128, an opaque pixel
            // (255) gets 255*128/255 = 128, and one at 100 gets 12800/255 = 50 after integer
            // division.
            int pixelAlpha = (pixels[i] >>> 24) * alpha / 255;
            pixels[i] = (pixelAlpha << 24) | (pixels[i] & 0xFFFFFF);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        // A new bitmap is returned, so the source is recycled here as Picasso expects in that
        // case.
        source.recycle();
        return result;
    }

    /**
     * Averages each pixel with its neighbours within the radius, along rows or along columns.
     */
    private void boxBlur(int[] in, int[] out, int width, int height, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the edges, so count shrinks there: with radius 10, i =
                // 0 averages k = 0..10 (11 pixels), while a middle pixel averages 21. There is no
                // running sum, so each output pixel costs up to 2*radius+1 reads.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    // Horizontal walks along a row (line * width + k); vertical walks down a
                    // column (k * width + line).
                    int pixel = in[horizontal ? line * width + k : k * width + line];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                // Each channel average is truncated by integer division, and the four channels are
                // packed back as ARGB.
                out[horizontal ? line * width + i : i * width + line] =
                        (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }

    @Override
    public String key() {
        return "blur(radius=" + radius + ", alpha=" + alpha + ")";
    }
}
