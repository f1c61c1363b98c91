/*
 * Registers a shadow accelerometer, has the app start listening and take a start angle of 30, then
 * sends one reading. It expects the tilt less that angle as a single sensorAngle event, and
 * removeSensorManager must then drop the SensorUnit listener.
 */
package sh.lilithgame.hgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import sh.lilithgame.hgame.tools.SensorUnit;

/** Job 8: the tilt sensor, started, measured from the game's start angle, and stopped. */
public class SensorTest extends GameStart {

    @Test
    public void tiltReachesTheGameLessTheStartAngleUntilRemoved() throws Exception {
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);

        callApp("initSensorManager");
        callApp("startAngle", "startAngle", "30");
        // Gravity split evenly between the screen's long axis and its normal: 45 degrees of tilt.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 6.9f, 6.9f}).build());
        // 45 degrees of tilt less the start angle of 30 gives the 15.0 in the event's first
        // string.
        assertEquals(Collections.singletonList("sensorAngle|15.0|||"), NativeGame.take());

        callApp("removeSensorManager");
        // The registered listener is the SensorUnit singleton, so its absence shows
        // removeSensorManager unregistered it.
        assertFalse(sensors.hasListener(SensorUnit.getInstance()));
    }
}
