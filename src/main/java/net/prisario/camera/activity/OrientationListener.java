package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * 由加速度计算手机的方向（0-359度，竖直为0，顺时针增加），发给handler
 */
public class OrientationListener implements SensorEventListener {
    private Handler handler;

    public OrientationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Lying flat, gravity falls mostly on z and the angle means nothing.
        if ((x * x + y * y) * 4 < z * z) return;
        // Upright, gravity reads +y; turned clockwise (left side up) it reads -x.
        int degrees = (int) Math.round(Math.toDegrees(Math.atan2(-x, y)));
        degrees = (degrees + 360) % 360;
        handler.obtainMessage(888, degrees, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
