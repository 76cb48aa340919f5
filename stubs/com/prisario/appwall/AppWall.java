// Stand-in for the app wall (cross-promotion ads): a wall that holds no apps.
package com.prisario.appwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class AppWall {
    private static AppWallConfig config;

    public static void init(Context context, AppWallConfig appWallConfig) {
        config = appWallConfig;
    }

    // A String, so that setText shows the number instead of looking it up as a resource id.
    public static String getAppCount(Context context) {
        return "0";
    }

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("The app wall holds no apps.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
