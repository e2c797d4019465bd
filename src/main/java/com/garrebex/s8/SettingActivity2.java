/*
 * Settings screen that shows a live Processing sketch preview and saves a few integer settings
 * through Prefs. onCreate builds the sketch, hands it this activity as its context, wraps it in a
 * PFragment and places it in the preview container. Pause and destroy events are passed on to the
 * sketch and fragment. Each getter reads its key and falls back to a DEFAULT_ constant when the
 * key was never written.
 */
package com.garrebex.s8;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;

import com.pixplicity.easyprefs.library.Prefs;

import processing.android.PFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity2 extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult to pick out this screen's own permission
     * request.
     */
    private static final int MY_P = 303;

    private View main;
    private View toggleSettings;
    private SeekBar seekbarGyro;
    private SeekBar seekbarSpeed;
    private SeekBar seekbarSpread;
    private View apply;
    private View setWallpaper;
    RecyclerView recyclerView;


    View setAsLock;
    /**
     * DEFAULT_MAG, DEFAULT_SP and DEFAULT_SPREAD are the fallbacks returned by getMag, getSp and
     * getSpread before any value is saved.
     */
    static int DEFAULT_HUE = 160;
    static int DEFAULT_MAG = 5;
    static int DEFAULT_SAT = 255;
    static boolean DEFAULT_REV = false;
    static int DEFAULT_EFF = 0;
    static int DEFAULT_SP = 5;
    static int DEFAULT_SPREAD = 50;
    static int DEFAULT_BG = 2;
    static boolean DEFAULT_PARA = false;
    static boolean DEFAULT_ENTER = true;

    Switch  bgSwitch, enterSwitch;
    View     bgBtn;

    SketchInfinity sketch;
    PFragment fragment;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping here, before any layout is inflated, lets Calligraphy apply its fonts to every
        // view this activity creates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        main = findViewById(R.id.main);

        FragmentManager manager = getSupportFragmentManager();
        sketch = new SketchInfinity();
        // The context is set before the fragment transaction is committed, so the sketch already
        // has it when the fragment starts it.
        sketch.mContext = this;
        fragment = new PFragment();
        fragment.setSketch(sketch);
        manager.beginTransaction().replace(R.id.preview, fragment).commit();
    }

    public void setMag(int mag) {
        // Setter and getter must use the same key string, otherwise the getter always returns the
        // default.
        Prefs.putInt("mag", mag);
    }

    public int getMag() {
        return Prefs.getInt("mag", DEFAULT_MAG);
    }

    public void setSp(int sp) {
        Prefs.putInt("sp", sp);
    }

    public int getSp() {
        return Prefs.getInt("sp", DEFAULT_SP);
    }

    public void setSpread(int spread) {
        Prefs.putInt("spread", spread);
    }

    public int getSpread() {
        return Prefs.getInt("spread", DEFAULT_SPREAD);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // check if alive
        WallpaperManager wm = WallpaperManager.getInstance(getApplicationContext());
        WallpaperInfo wi = wm.getWallpaperInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sticky immersive mode is reapplied each time the window regains focus; main may be null
        // if the layout has no view with that id.
        if(hasFocus && main!=null) {
            main.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onPause() {
        // The sketch is paused before the activity's own onPause runs.
        sketch.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The fragment is torn down first, then the sketch, then the activity.
        fragment.onDestroy();
        sketch.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(main != null) {
            // The first back press only hides the panel, and INVISIBLE keeps its layout space; a
            // later press, with the panel hidden, leaves the screen.
            if(main.getVisibility() == View.VISIBLE) {
                main.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    //  %%%%%%%%%%%%%%%%%%%%%%%%%%
    //  %%% Callback methods     %%%
    //  %%%%%%%%%%%%%%%%%%%%%%%%%%

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_P: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    //Permission Denied
                }
                // Returning here ends handling for this request code; other codes reach the
                // default branch.
                return;
            }

            default:
                break;
        }
    }
}
