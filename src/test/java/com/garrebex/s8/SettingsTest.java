/*
 * Exercises SettingActivity as the launcher starts it, under the trial package name. For each
 * control, the test checks the Prefs value it stores and the matching field of the live sketch,
 * read either directly or through Frames.field. Dialogs are taken as the latest MaterialDialog,
 * and click presses one of their buttons and then runs 40 ms of frames. started returns the next
 * activity the screen launched, or null if there was none. The tests cover particle type, switches
 * and bars, frame rate, the trial lock, setting the wallpaper, the help dialog, the panel toggle
 * and the rate prompt across visits.
 */
package com.garrebex.s8;

import static com.garrebex.s8.Frames.field;
import static com.garrebex.s8.Frames.near;
import static com.garrebex.s8.Frames.run;
import static com.garrebex.s8.Frames.snapshot;
import static com.garrebex.s8.Frames.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;

    /** Starts the settings screen as the launcher does. */
    private SettingActivity launch() {
        // The trial package named here is the one later asserts expect in the store link and the
        // wallpaper component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.garrebex.s8.trial", SettingActivity.class.getName());
        controller = Robolectric.buildActivity(SettingActivity.class, launcher).setup();
        activity = controller.get();
        // 100 ms of frames lets the first frames and any startup dialog appear before a test
        // looks.
        run(100);
        return activity;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static MaterialDialog dialog() {
        // Returns null when no dialog has been shown since the last ShadowDialog.reset.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void click(DialogAction action) {
        dialog().getActionButton(action).performClick();
        run(40);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheSketchLiveInThePreview() throws Exception {
        launch();
        View preview = view(R.id.preview);
        assertTrue(until(() -> near(snapshot(preview).getPixel(2, 2), WallpaperTest.BG2)));
        // The preview is a fragment in R.id.preview, and it must be resumed as well as drawing.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.preview).isResumed());
    }

    @Test
    public void particleTypesLightTheirButtonAndControls() throws Exception {
        launch();
        // points is private, so it is read by reflection, and its length is taken before the type
        // changes.
        int points = ((Object[]) field(activity.sketch, "points")).length;
        view(R.id.particle2).performClick();
        // The second particle button stores index 1 and fills dots. It also shows the touch switch
        // and hides the gyro bar.
        assertEquals(1, Prefs.getInt("particle", -1));
        assertNotNull(activity.sketch.dots[0]);
        assertEquals(View.VISIBLE, view(R.id.touchSwitch).getVisibility());
        assertEquals(View.GONE, view(R.id.seekBarGyro).getVisibility());

        view(R.id.particle1).performClick();
        assertEquals(0, Prefs.getInt("particle", -1));
        // Back at type 0, dots[0] is cleared, and the inverted-touch switch is hidden together
        // with the touch switch.
        assertNull(activity.sketch.dots[0]);
        assertEquals(View.VISIBLE, view(R.id.seekBarGyro).getVisibility());
        assertEquals(View.GONE, view(R.id.touchSwitch).getVisibility());
        assertEquals(View.GONE, view(R.id.invertedTouchSwitch).getVisibility());
        // Rebuilt at the same count, the points are as many as at the start.
        int rebuilt = 0;
        for (Object point : (Object[]) field(activity.sketch, "points")) {
            rebuilt += point == null ? 0 : 1;
        }
        assertEquals(points, rebuilt);
    }

    @Test
    public void entrySwitchAndBarsWriteTheirPrefAndReachTheSketch() throws Exception {
        launch();
        ((Switch) view(R.id.enterSwitch)).setChecked(false);
        assertFalse(Prefs.getBoolean("enter", true));
        // Each setter fires its change listener at once, so the pref and the sketch field can be
        // checked straight after.
        assertEquals(false, field(activity.sketch, "enter"));

        ((SeekBar) view(R.id.seekBarCount)).setProgress(20);
        assertEquals(20, Prefs.getInt("particle_count", -1));
        assertEquals(20, field(activity.sketch, "particle_count"));

        ((SeekBar) view(R.id.seekBarGyro)).setProgress(8);
        assertEquals(8, Prefs.getInt("mag", -1));
        assertEquals(8, activity.sketch.effectMag);

        ((SeekBar) view(R.id.seekBarSpeed)).setProgress(10);
        assertEquals(10, Prefs.getInt("sp", -1));
        // The sketch does not take the bar value as it is: a speed of 10 becomes sp = 720.
        assertEquals(720f, activity.sketch.sp, 0.01f);

        ((SeekBar) view(R.id.seekBarSpread)).setProgress(100);
        assertEquals(100, Prefs.getInt("spread", -1));
        assertEquals(100, field(activity.sketch, "spread"));
    }

    @Test
    public void frameRateListStoresTheRateItself() {
        launch();
        view(R.id.frameRateBtn).performClick();
        run(100);
        // The sixth row of the list stands for 60, and the pref holds 60 itself, not the row index
        // 5.
        dialog().getRecyclerView().getChildAt(5).performClick();
        assertEquals(60, Prefs.getInt("frameRate", -1));
        assertEquals(60f, activity.sketch.frameRate, 0);
    }

    @Test
    public void touchSwitchShowsTheInvertedTouchSwitch() throws Exception {
        // The particle type is set before launch so the touch switch is visible from the start.
        Prefs.putInt("particle", 1);
        launch();
        Switch touch = (Switch) view(R.id.touchSwitch);
        touch.setChecked(true);
        assertTrue(Prefs.getBoolean("touch", false));
        assertEquals(true, field(activity.sketch, "touch"));
        assertEquals(View.VISIBLE, view(R.id.invertedTouchSwitch).getVisibility());

        ((Switch) view(R.id.invertedTouchSwitch)).setChecked(true);
        assertTrue(Prefs.getBoolean("inverted_touch", false));
        assertEquals(true, field(activity.sketch, "inverted_touch"));

        touch.setChecked(false);
        assertEquals(View.GONE, view(R.id.invertedTouchSwitch).getVisibility());
        // Turning touch off hides the inverted switch but keeps its stored value.
        assertTrue(Prefs.getBoolean("inverted_touch", false));
    }

    @Test
    public void trialLocksParallaxAndColourBehindThePurchaseDialog() throws Exception {
        launch();
        Switch parallax = (Switch) view(R.id.bgSwitch);
        parallax.setChecked(true);
        // In the trial, checking parallax is undone and nothing is stored. The positive button of
        // the dialog then opens the store page of the package without the trial suffix.
        assertFalse(parallax.isChecked());
        assertFalse(Prefs.contains("para"));
        assertEquals(false, field(activity.sketch, "para"));
        click(DialogAction.POSITIVE);
        assertEquals("market://details?id=com.garrebex.s8", started().getDataString());

        view(R.id.colorBtn).performClick();
        run(40);
        // The colour button shows a dialog instead of a colour picker, and the negative button
        // closes it with no colour stored.
        assertTrue(dialog().isShowing());
        assertFalse(Prefs.contains("particle_color"));
        click(DialogAction.NEGATIVE);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void setAsWallpaperOpensThePickerOnThisService() {
        launch();
        view(R.id.set_wallpaper).performClick();
        Intent intent = started();
        // The picker intent names MyWallpaperService in the trial package. The button stays
        // visible until that service is the current wallpaper.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName("com.garrebex.s8.trial", "com.garrebex.s8.MyWallpaperService"),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals(View.VISIBLE, view(R.id.set_wallpaper).getVisibility());

        // Granting SET_WALLPAPER_COMPONENT lets the shadow accept setWallpaperComponent. After a
        // pause and resume, the activity must hide the button.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager.getInstance(activity).setWallpaperComponent(
                new ComponentName(activity, MyWallpaperService.class));
        controller.pause().resume();
        assertEquals(View.GONE, view(R.id.set_wallpaper).getVisibility());
    }

    @Test
    public void lockScreenHelpOpensTheBrowserOrCloses() {
        launch();
        view(R.id.howToSetAsLockScreen).performClick();
        // The positive button opens an https page through ACTION_VIEW. The negative button closes
        // the dialog and starts nothing, so started returns null.
        click(DialogAction.POSITIVE);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://forum.xda-developers.com/"));

        view(R.id.howToSetAsLockScreen).performClick();
        Dialog help = dialog();
        click(DialogAction.NEGATIVE);
        assertFalse(help.isShowing());
        assertNull(started());
    }

    @Test
    public void toggleShowsAndHidesThePanelAndBackClosesItFirst() {
        launch();
        View main = view(R.id.main);
        assertEquals(View.VISIBLE, main.getVisibility());
        view(R.id.toggleSettings).performClick();
        assertEquals(View.GONE, main.getVisibility());
        view(R.id.toggleSettings).performClick();
        assertEquals(View.VISIBLE, main.getVisibility());

        // While the panel is shown, the first back hides it and does not finish the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, main.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptComesOnVisitsThreeSevenElevenUntilCleared() {
        // Each pass launches afresh and so counts one visit, and the prompt must appear on visits
        // 3 and 7 only. The neutral button closes it but keeps "show" true, so the prompt comes
        // again later.
        for (int visit = 1; visit <= 7; visit++) {
            ShadowDialog.reset();
            launch();
            boolean prompted = dialog() != null && dialog().isShowing();
            assertEquals("visit " + visit, visit == 3 || visit == 7, prompted);
            if (prompted) {
                click(DialogAction.NEUTRAL);
                assertFalse(dialog().isShowing());
                assertTrue(Prefs.getBoolean("show", true));
            }
            // Each instance is destroyed before the next launch, so only one activity exists at a
            // time.
            controller.pause().stop().destroy();
        }
        // A stored 10 makes this launch visit 11, the next in the 3, 7, 11 series, and the
        // negative button clears "show". A stored 14 then makes visit 15, which is also in the
        // series, yet no dialog may appear.
        Prefs.putInt("visit", 10);
        launch();
        click(DialogAction.NEGATIVE);
        assertFalse(Prefs.getBoolean("show", true));
        Prefs.putInt("visit", 14);
        ShadowDialog.reset();
        launch();
        assertNull(dialog());
    }

    @Test
    public void rateOpensTheStoreAppElseItsPage() {
        // A stored visit of 2 makes this launch the third, which brings up the prompt.
        Prefs.putInt("visit", 2);
        launch();
        click(DialogAction.POSITIVE);
        assertEquals("market://details?id=com.garrebex.s8.trial", started().getDataString());
        assertFalse(Prefs.getBoolean("show", true));

        Prefs.putInt("visit", 2);
        Prefs.putBoolean("show", true);
        // With checkActivities on, a started intent must resolve. Only a browser is registered,
        // for https, so the market: link has no handler and the web page link is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        launch();
        click(DialogAction.POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.garrebex.s8.trial", started().getDataString());
        assertFalse(Prefs.getBoolean("show", true));
    }
}
