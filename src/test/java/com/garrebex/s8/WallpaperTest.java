/*
 * Runs the engine of MyWallpaperService on a 320×480 bitmap surface, started in the order Android
 * uses for a live wallpaper, and reads the colour of the corner pixel. The tests check that frames
 * are drawn and posted only while visible and that a missing custom image falls back to background
 * 2. They also check that the background reloads only on a new "bg_time", that the particle count
 * thins the particles, and that swipes move the dots only with touch on. BG1 and BG2 are also used
 * by the other test classes.
 */
package com.garrebex.s8;

import static com.garrebex.s8.Frames.countOther;
import static com.garrebex.s8.Frames.near;
import static com.garrebex.s8.Frames.run;
import static com.garrebex.s8.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * Expected corner colours of assets 1 and 2, compared through near.
     */
    static final int BG1 = Color.parseColor("#2E7D32");
    static final int BG2 = Color.parseColor("#1565C0");

    /**
     * As an instance field, the surface is new for each test, and its posts count starts at zero.
     */
    private final Frames.WallpaperSurface surface = new Frames.WallpaperSurface(320, 480);
    private MyWallpaperService service;
    private WallpaperService.Engine engine;

    /** Starts the wallpaper as Android does: service, engine, surface, then visible. */
    private void start() {
        service = Robolectric.setupService(MyWallpaperService.class);
        engine = service.onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 320, 480);
        // Visibility is set last, after the surface has its size, and frames are expected only
        // after that.
        engine.onVisibilityChanged(true);
    }

    private int corner() {
        return surface.bitmap.getPixel(2, 2);
    }

    private boolean shows(final int color) throws Exception {
        return until(() -> near(corner(), color));
    }

    /**
     * Runs 40 ms of frames, then copies the bitmap, because the surface keeps drawing into the
     * same bitmap.
     */
    private Bitmap frame() {
        run(40);
        return surface.bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void drawsBackgroundAndMovingParticlesWhileVisible() throws Exception {
        start();
        assertTrue(shows(BG2));
        Bitmap a = frame();
        Bitmap b = frame();
        assertTrue(countOther(a, BG2) > 0);
        // Two frames 40 ms apart must differ, because the particles move.
        assertFalse(a.sameAs(b));

        engine.onVisibilityChanged(false);
        int posts = surface.posts;
        // While hidden, 500 ms of looper time must post no frame. Showing the engine again must
        // restart the posts.
        run(500);
        assertEquals(posts, surface.posts);
        engine.onVisibilityChanged(true);
        run(100);
        assertTrue(surface.posts > posts);
    }

    @Test
    public void customBackgroundElseFallsBackToTwoAndKeepsIt() throws Exception {
        // Background 0 with no custom file falls back to background 2, and 2 is written back to
        // Prefs.
        Prefs.putInt("bg", 0);
        start();
        assertTrue(shows(BG2));
        assertEquals(2, Prefs.getInt("bg", -1));
        engine.onVisibilityChanged(false);

        Bitmap custom = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        custom.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(service.getFilesDir() + "/custom")) {
            custom.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Prefs.putInt("bg", 0);
        // The new stamp makes the engine reload on showing, this time finding the red custom file.
        Prefs.putLong("bg_time", 1);
        engine.onVisibilityChanged(true);
        assertTrue(shows(Color.RED));
    }

    @Test
    public void reloadsTheBackgroundOnlyWhenItsStampChanges() throws Exception {
        start();
        assertTrue(shows(BG2));
        engine.onVisibilityChanged(false);
        Prefs.putInt("bg", 1);
        engine.onVisibilityChanged(true);
        // Changing "bg" without a new stamp must not reload, so BG1 must not appear within 1.5 s.
        assertFalse(until(() -> near(corner(), BG1), 1500));

        engine.onVisibilityChanged(false);
        Prefs.putLong("bg_time", 42);
        engine.onVisibilityChanged(true);
        // Only after "bg_time" changes, here to 42, does the engine load background 1.
        assertTrue(shows(BG1));
    }

    @Test
    public void particleCountThinsTheParticles() throws Exception {
        Prefs.putInt("particle_count", 0);
        start();
        assertTrue(shows(BG2));
        int few = countOther(frame(), BG2);
        engine.onDestroy();

        Prefs.putInt("particle_count", 20);
        Prefs.putLong("bg_time", 7);
        start();
        assertTrue(shows(BG2));
        int many = countOther(frame(), BG2);
        // With a count of 20, more than three times as many pixels must differ from BG2 as with a
        // count of 0.
        assertTrue(few + " vs " + many, many > 3 * few);
    }

    @Test
    public void swipesMoveTheDotsOnlyWhenTouchIsOn() throws Exception {
        Prefs.putInt("particle", 1);
        // Particle type 1 with the entry turned off. While touch is off, frames taken before and
        // after a swipe must match.
        Prefs.putBoolean("enter", false);
        start();
        assertTrue(shows(BG2));
        assertTrue(frame().sameAs(swipeThenFrame()));

        engine.onVisibilityChanged(false);
        Prefs.putBoolean("touch", true);
        engine.onVisibilityChanged(true);
        Bitmap before = frame();
        assertFalse(before.sameAs(swipeThenFrame()));
    }

    private Bitmap swipeThenFrame() {
        // A swipe from x 300 to x 50 at y 200 over 20 ms, followed by one 40 ms frame.
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 200, 0));
        engine.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200, 0));
        return frame();
    }
}
