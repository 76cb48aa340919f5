// Stand-in for the ad service: it loads and shows no ad.
package com.prisario.ads;

import android.app.Activity;
import android.util.Log;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance() {
        if (instance == null) instance = new AdManager();
        return instance;
    }

    public void prepare(Activity activity, int placement, int timeoutMillis) {
        Log.i("AdManager", "no ad to prepare");
    }

    // Shows no ad, so the exit goes straight on.
    public void showOnExit(Activity activity, Runnable onDone) {
        onDone.run();
    }
}
