/*
 * Tests the background chooser as it is reached from the settings screen. The setup opens
 * SettingActivity, waits for its preview to show background 2, clicks the background button and
 * builds BGActivity from the intent that click started. Each test then chooses or cancels and
 * checks the Prefs keys and the file the chooser leaves. After a real choice, the test resumes the
 * settings and waits for the preview to take the new colour.
 */
package com.garrebex.s8;

import static com.garrebex.s8.Frames.near;
import static com.garrebex.s8.Frames.snapshot;
import static com.garrebex.s8.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundChooserTest {
    private ActivityController<SettingActivity> settings;
    private BGActivity chooser;
    private ViewGroup list;

    /** Opens the settings screen, then the chooser from its background button. */
    @Before
    public void openChooserFromSettings() throws Exception {
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // The preview must first show WallpaperTest.BG2, so a later change to another colour can
        // be seen.
        assertTrue(until(() -> previewShows(WallpaperTest.BG2)));
        settings.get().findViewById(R.id.bgBtn).performClick();
        Intent intent = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(BGActivity.class.getName(), intent.getComponent().getClassName());
        // The settings are paused while the chooser is up, so the tests' resume follows the
        // lifecycle of coming back from it.
        settings.pause();
        chooser = Robolectric.buildActivity(BGActivity.class, intent).setup().get();
        list = (ViewGroup) chooser.findViewById(R.id.list);
    }

    private boolean previewShows(int color) {
        // A pixel near the corner stands for the background colour, and near allows for JPEG and
        // scaling error.
        return near(snapshot(settings.get().findViewById(R.id.preview)).getPixel(2, 2), color);
    }

    @Test
    public void choosingANumberedBackgroundShowsItInThePreview() throws Exception {
        // Three children are two numbered images plus the custom row. Because the numbers are
        // sorted, the first child is the lowest, asset 1.
        assertEquals(3, list.getChildCount());
        assertTrue(list.getChildAt(0) instanceof ImageView);
        list.getChildAt(0).performClick();
        assertEquals(1, Prefs.getInt("bg", -1));
        assertTrue(chooser.isFinishing());

        settings.resume();
        // After the resume, the preview is expected to repaint in BG1, the colour of asset 1.
        assertTrue(until(() -> previewShows(WallpaperTest.BG1)));
    }

    @Test
    public void choosingACustomImageCopiesItAndShowsIt() throws Exception {
        View custom = list.getChildAt(list.getChildCount() - 1);
        custom.performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The picked image is a 16×16 red PNG in the cache dir, handed over as a file URI that the
        // content resolver can open.
        File picked = new File(chooser.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult sends RESULT_OK with the pick's request code straight into
        // onActivityResult, so the copy and choose(0) have run before the asserts.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(new File(chooser.getFilesDir(), "custom").exists());
        assertEquals(0, Prefs.getInt("bg", -1));
        assertTrue(chooser.isFinishing());

        settings.resume();
        assertTrue(until(() -> previewShows(Color.RED)));
    }

    @Test
    public void cancellingThePickerChangesNothing() {
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent pick = shadowOf(chooser).getNextStartedActivity();
        // A cancel with null data takes the early return, so neither key nor the custom file may
        // exist and the chooser stays open.
        shadowOf(chooser).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(Prefs.contains("bg"));
        assertFalse(Prefs.contains("bg_time"));
        assertFalse(new File(chooser.getFilesDir(), "custom").exists());
        assertFalse(chooser.isFinishing());
    }
}
