package net.prisario.core.camera;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 在界面之间传递图片，图片太大不能放进Intent
 */
public class BitmapHolder {
    private static final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    // Removed as it is taken, so the holder keeps no photo alive.
    public static synchronized Bitmap take(String key) {
        return bitmaps.remove(key);
    }
}
