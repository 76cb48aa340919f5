/*
 * Records the display's width and height in pixels once, when the application starts, and serves
 * them through static getters. Both read 0 until onCreate has run.
 */
package net.prisario.camera;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 应用入口，启动时记下屏幕尺寸
 */
public class App extends Application {
    private static int screenWidth;
    private static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // The preview and its covers are sized in pixels from these.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
}
