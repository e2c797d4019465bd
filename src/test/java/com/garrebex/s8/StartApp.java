package com.garrebex.s8;

import static com.garrebex.s8.Frames.run;
import static com.garrebex.s8.Frames.snapshot;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, as the README says: the settings screen as the launcher does
 * and the wallpaper as the picker does, then saves what each shows in target/. Asserts nothing;
 * its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garrebex.s8.trial", SettingActivity.class.getName());
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, launcher).setup().get();
        settle();
        save(snapshot(activity.getWindow().getDecorView()), "target/settings.png");

        Frames.WallpaperSurface surface = new Frames.WallpaperSurface(480, 800);
        WallpaperService.Engine engine = Robolectric.setupService(MyWallpaperService.class).onCreateEngine();
        engine.onCreate(surface);
        engine.onSurfaceCreated(surface);
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        settle();
        save(surface.bitmap, "target/wallpaper.png");
    }

    /** A second of frames, with real time for the background to load. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            run(40);
            Thread.sleep(20);
        }
    }

    private static void save(Bitmap bitmap, String path) throws Exception {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }
}
