package net.prisario.effect;

import android.content.Context;
import android.graphics.Color;

import camera.pixel.paulolwcam.R;

/**
 * 当前的滤镜、暗角和镜头模糊；预览的着色器和照片用同样的公式
 */
public class FilterSettings {
    // Darkening at the corners when the vignette is on.
    public static final float VIGNETTE_STRENGTH = 0.6f;
    // Blur is 0 inside this distance from the centre (1 at the corners) and grows to full at
    // the corners.
    public static final float BLUR_START = 0.3f;
    // Largest blur step, as a part of the picture's width, for level 0 (low) and 1 (high).
    private static final float[] BLUR_RADIUS = {0.008f, 0.02f};

    private static float[][] values; // 每个滤镜：饱和度, 对比度, 亮度, 红, 绿, 蓝
    private static int filter;
    private static boolean vignetteOn;
    private static boolean lensBlurOn;
    private static int lensBlurLevel;

    public static void init(Context context) {
        String[] items = context.getResources().getStringArray(R.array.filter_values);
        float[][] loaded = new float[items.length][];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("\\s+");
            loaded[i] = new float[parts.length];
            for (int j = 0; j < parts.length; j++) loaded[i][j] = Float.parseFloat(parts[j]);
        }
        values = loaded;
    }

    public static void selectFilter(Context context, int filter, boolean vignette, boolean lensBlur) {
        if (values == null) init(context);
        setFilter(filter);
        setVignette(vignette);
        setLensBlur(lensBlur);
    }

    public static void setFilter(int filter) {
        FilterSettings.filter = filter;
    }

    public static int getFilter() {
        return filter;
    }

    public static float[] getFilterValues() {
        return values[filter];
    }

    public static void setVignette(boolean on) {
        vignetteOn = on;
    }

    public static boolean isVignetteOn() {
        return vignetteOn;
    }

    public static void setLensBlur(boolean on) {
        lensBlurOn = on;
    }

    public static boolean isLensBlurOn() {
        return lensBlurOn;
    }

    public static void setLensBlurLevel(int level) {
        lensBlurLevel = level;
    }

    // 0 when blur is off.
    public static float getBlurRadius() {
        return lensBlurOn ? BLUR_RADIUS[lensBlurLevel] : 0;
    }

    /**
     * Applies what is in force to a photo's pixels, with the formulas of the preview's shader:
     * the lens blur first, then the filter's colour change, then the vignette.
     */
    public static void applyEffects(int[] pixels, int width, int height) {
        float[] v = getFilterValues();
        float radius = getBlurRadius() * width;
        // The blur reads the untouched pixels while the loop writes new ones.
        int[] source = radius > 0 ? pixels.clone() : pixels;
        float[] rgb = new float[3];
        int[] out = new int[3];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f) / width * 2 - 1;
                float dy = (y + 0.5f) / height * 2 - 1;
                float d = (float) Math.sqrt((dx * dx + dy * dy) / 2);
                float step = radius * Math.min(Math.max((d - BLUR_START) / (1 - BLUR_START), 0), 1);
                // Nine samples on a 3x3 grid, step pixels apart; a step of 0 samples one pixel.
                rgb[0] = rgb[1] = rgb[2] = 0;
                for (int j = -1; j <= 1; j++) {
                    for (int k = -1; k <= 1; k++) {
                        int sx = Math.min(Math.max(Math.round(x + k * step), 0), width - 1);
                        int sy = Math.min(Math.max(Math.round(y + j * step), 0), height - 1);
                        int c = source[sy * width + sx];
                        rgb[0] += Color.red(c);
                        rgb[1] += Color.green(c);
                        rgb[2] += Color.blue(c);
                    }
                }
                float luma = (0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2]) / (9 * 255);
                float shade = vignetteOn ? 1 - VIGNETTE_STRENGTH * d * d : 1;
                for (int i = 0; i < 3; i++) {
                    float c = rgb[i] / (9 * 255);
                    c = luma + (c - luma) * v[0];
                    c = ((c - 0.5f) * v[1] + 0.5f + v[2]) * v[3 + i] * shade;
                    out[i] = Math.round(Math.min(Math.max(c, 0), 1) * 255);
                }
                int index = y * width + x;
                pixels[index] = Color.argb(Color.alpha(source[index]), out[0], out[1], out[2]);
            }
        }
    }
}
