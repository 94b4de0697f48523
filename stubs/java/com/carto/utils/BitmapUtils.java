/*
 * Stand-in for the Neshan (Carto) SDK's BitmapUtils. The SDK converts to its renderer's bitmap type;
 * the renderer is not rebuilt, so the Android bitmap itself is the marker's picture.
 */
package com.carto.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap createBitmapFromAndroidBitmap(Bitmap bitmap) {
        return bitmap;
    }
}
