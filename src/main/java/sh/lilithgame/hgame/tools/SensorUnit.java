package sh.lilithgame.hgame.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import sh.lilithgame.hgame.IJavaInterface;

/**
 * The tilt sensor: the angle in degrees between the screen and the ground (0 lying flat, 90
 * upright), from the accelerometer, less the start angle the game sets. Each reading reaches the
 * game as the event "sensorAngle" with the angle as text.
 */
public class SensorUnit implements SensorEventListener {
    private static SensorUnit sInstance;
    private SensorManager mSensorManager;
    private volatile float mStartAngle = 0f;

    public static synchronized SensorUnit getInstance() {
        if (sInstance == null) {
            sInstance = new SensorUnit();
        }
        return sInstance;
    }

    public void setStartAngle(float startAngle) {
        mStartAngle = startAngle;
    }

    public synchronized void init(Context context) {
        unregisterSensor();
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void unregisterSensor() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.values[1], event.values[2]));
        IJavaInterface.nativeMsgCallback("sensorAngle", String.valueOf((float) angle - mStartAngle));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
