/*
 * Detects shakes from the accelerometer: the constructor registers this object with the sensor
 * service at game rate, and every reading passes through onSensorChanged, which throttles by event
 * time and compares the reading with the last one it kept. A large enough jump calls the
 * OnShakeListener set later, if any; readings that arrive before setOnShakeListener still update
 * the stored state.
 */
package cn.gallaren.commonlib.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇：监听加速度传感器，两次读数相隔不少于UPDATE_INTERVAL_TIME毫秒，
 * 加速度的变化超过SHAKE_THRESHOLD时算作一次摇动
 */
public class SensorManagerHelper implements SensorEventListener {
    private static final int UPDATE_INTERVAL_TIME = 70;     // 毫秒
    private static final float SHAKE_THRESHOLD = 15f;       // m/s²

    private OnShakeListener onShakeListener;
    private float lastX, lastY, lastZ;
    private long lastUpdateTime;

    public SensorManagerHelper(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Event timestamps are in nanoseconds, so dividing by 1,000,000 gives milliseconds;
        // lastUpdateTime starts at 0, so the first reading is never throttled.
        long time = event.timestamp / 1000000;
        // A dropped reading leaves lastX, lastY and lastZ unchanged, so the next kept reading is
        // compared with the last kept one.
        if (time - lastUpdateTime < UPDATE_INTERVAL_TIME) {
            return;
        }
        lastUpdateTime = time;
        float deltaX = event.values[0] - lastX;
        float deltaY = event.values[1] - lastY;
        float deltaZ = event.values[2] - lastZ;
        lastX = event.values[0];
        lastY = event.values[1];
        lastZ = event.values[2];
        // The length of the change vector is tested: from the initial zeros to (0,0,9.8) gives
        // 9.8, under 15; from there to (30,0,9.8) gives 30, a shake; then to (33,0,9.8) gives only
        // 3.
        if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) > SHAKE_THRESHOLD
                && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
