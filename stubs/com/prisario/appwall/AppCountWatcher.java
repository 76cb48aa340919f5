// Stand-in for the app wall's count watcher: hands on the count that the wall broadcasts.
package com.prisario.appwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AppCountWatcher {
    public static final String ACTION_COUNT_CHANGED = "com.prisario.appwall.COUNT_CHANGED";
    public static final String EXTRA_COUNT = "count";

    public interface Listener {
        void onCountChanged(String size);
    }

    private final BroadcastReceiver receiver;

    public AppCountWatcher(final Listener listener) {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onCountChanged(intent.getStringExtra(EXTRA_COUNT));
            }
        };
    }

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_COUNT_CHANGED));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
