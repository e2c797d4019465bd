/*
 * Tests the live preview of SettingActivity2, which start launches with an explicit intent and
 * then runs for 100 ms of frames. The preview must show the purple of background 3 with dots over
 * it. Gravity and magnetic events must change the picture, and the sketch must be a sensor
 * listener only while the activity is resumed. The back key must first hide the settings panel and
 * only then finish.
 */
package com.garrebex.s8;

import static com.garrebex.s8.Frames.near;
import static com.garrebex.s8.Frames.run;
import static com.garrebex.s8.Frames.snapshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfinityPreviewTest {
    /**
     * The corner colour of the third background, compared within the tolerance of near.
     */
    private static final int BG3 = Color.parseColor("#6A1B9A");

    private ActivityController<SettingActivity2> controller;

    /**
     * controller is kept so a test can pause and resume this same activity.
     */
    private SettingActivity2 start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity2.class);
        controller = Robolectric.buildActivity(SettingActivity2.class, intent).setup();
        run(100);
        return controller.get();
    }

    @Test
    public void drawsTheDotsOverItsBackground() {
        Bitmap frame = snapshot(start().findViewById(R.id.preview));
        assertTrue(near(frame.getPixel(2, 2), BG3));
        // Any pixel not near BG3 counts as drawn by the dots, so a single one passes.
        assertTrue(Frames.countOther(frame, BG3) > 0);
    }

    @Test
    public void tiltMovesTheDots() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered before start, so they already exist when the activity looks
        // them up.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        View preview = start().findViewById(R.id.preview);
        Bitmap level = snapshot(preview);
        run(100);
        // With no sensor events, snapshots taken 100 ms apart must match exactly: the dots hold
        // still.
        assertTrue(level.sameAs(snapshot(preview)));

        // A gravity vector with x = 3 is a sideways tilt, and a magnetic reading is sent with it.
        // Each event goes to every registered listener.
        send(sensors, Sensor.TYPE_GRAVITY, 3f, 0f, 9.3f);
        send(sensors, Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -30f);
        run(100);
        assertFalse(level.sameAs(snapshot(preview)));

        // Paused, the preview gives its sensors back; resumed, it takes them again.
        SketchInfinity sketch = controller.get().sketch;
        controller.pause();
        // hasListener is checked against the sketch object itself, which is the
        // SensorEventListener being registered and removed.
        assertFalse(shadowOf(sensors).hasListener(sketch));
        controller.resume();
        assertTrue(shadowOf(sensors).hasListener(sketch));
    }

    @Test
    public void firstBackHidesThePanelAndTheSecondLeaves() {
        SettingActivity2 activity = start();
        View panel = activity.findViewById(R.id.main);
        activity.onBackPressed();
        // Here the first back leaves the panel INVISIBLE. In SettingActivity the panel becomes
        // GONE instead.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The event is built for the default sensor of the type, so that sensor must have been added
     * first or there is none to build it for.
     */
    private static void send(SensorManager sensors, int type, float... values) {
        SensorEvent event = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(type), values).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }
}
