package com.garrebex.s8;

import static com.garrebex.s8.Frames.near;
import static com.garrebex.s8.Frames.snapshot;
import static com.garrebex.s8.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import imageserver.ImageServer;
import processing.android.PFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBackgroundTest {
    private static final int WEB1 = Color.parseColor("#EF6C00");
    private static final int WEB2 = Color.parseColor("#00897B");

    private HttpServer server;
    private ActivityController<FragmentActivity> hostController;
    private FragmentActivity host;
    private SketchInternet sketch;

    @Before
    public void startImageServer() throws Exception {
        server = ImageServer.start(new File("stubs/imageserver"), 0);
        System.setProperty("s8.image_server", "http://127.0.0.1:" + server.getAddress().getPort());
        hostController = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = hostController.get();
    }

    @After
    public void stopImageServer() {
        server.stop(0);
        System.clearProperty("s8.image_server");
    }

    /** Hosts the sketch as Processing's host does: in a PFragment on an activity. */
    private View show() {
        sketch = new SketchInternet();
        sketch.mContext = host;
        PFragment fragment = new PFragment();
        fragment.setSketch(sketch);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private File cached(int n) {
        return new File(host.getFilesDir(), String.valueOf(n));
    }

    @Test
    public void fetchesCachesAndDrawsTheWallpaper() throws Exception {
        Prefs.putInt("bg", 1);
        Prefs.putInt("sp", 10);
        View view = show();
        assertTrue(until(() -> near(snapshot(view).getPixel(2, 2), WEB1)));
        assertTrue(near(BitmapFactory.decodeFile(cached(1).getPath()).getPixel(0, 0), WEB1));
        // The stored speed bar value gives the same speed as setSp() with that value.
        float resumed = sketch.sp;
        sketch.setSp(10);
        assertEquals(sketch.sp, resumed, 0.01f);
    }

    @Test
    public void drawsACachedWallpaperWithoutTheServer() throws Exception {
        server.stop(0);
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(cached(2))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Prefs.putInt("bg", 2);
        SensorManager sensors = (SensorManager) host.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        View view = show();
        assertTrue(until(() -> near(snapshot(view).getPixel(2, 2), Color.YELLOW)));

        // Paused, the sketch gives its sensors back; resumed, it takes them again.
        hostController.pause();
        assertFalse(shadowOf(sensors).hasListener(sketch));
        hostController.resume();
        assertTrue(shadowOf(sensors).hasListener(sketch));
    }

    @Test
    public void customWithoutItsFileFallsBackToTwoAndFetchesIt() throws Exception {
        Prefs.putInt("bg", 0);
        View view = show();
        assertTrue(until(() -> {
            Bitmap fetched = BitmapFactory.decodeFile(cached(2).getPath());
            return fetched != null && near(fetched.getPixel(0, 0), WEB2);
        }));
        assertEquals(2, Prefs.getInt("bg", -1));
        // The fetched wallpaper is then drawn.
        assertTrue(until(() -> near(snapshot(view).getPixel(2, 2), WEB2)));
    }

    @Test
    public void aFailedFetchWaitsForTheNextResume() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        server.createContext("/9.jpg", exchange -> {
            asked.incrementAndGet();
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Prefs.putInt("bg", 9);
        show();
        assertTrue(until(() -> asked.get() == 1));
        assertFalse(until(() -> asked.get() > 1, 1000));
        hostController.pause().resume();
        assertTrue(until(() -> asked.get() == 2));
        assertFalse(until(() -> asked.get() > 2, 1000));
    }
}
