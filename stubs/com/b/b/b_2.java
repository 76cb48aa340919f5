// Stand-in for an analytics SDK's session calls; it only logs them.
package com.b.b;

import android.content.Context;
import android.util.Log;

public class b_2 {
    // Session ends: called on pause.
    public static void a(Context context) {
        Log.i("b_2", "session pause " + context.getClass().getSimpleName());
    }

    // Session starts: called on resume.
    public static void b(Context context) {
        Log.i("b_2", "session resume " + context.getClass().getSimpleName());
    }
}
