/*
 * Settings screen for the live wallpaper. It embeds a running Sketch as a preview and saves each
 * choice through Prefs. onCreate builds the views, hosts the sketch in a PFragment and may show a
 * rating prompt. onResume restores every control from Prefs and attaches listeners. Each listener
 * sends a change both to the shared sketch and back into Prefs under the same key, so the preview
 * and stored settings stay in step. In the trial flavor, parallax and particle colour open a
 * purchase dialog instead, and the gyro, speed and spread bars are not restored from storage.
 */
package com.garrebex.s8;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;
import com.pixplicity.easyprefs.library.Prefs;
import com.garrebex.s8.util.Display;

import java.util.ArrayList;

import processing.android.PFragment;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingActivity extends AppCompatActivity {
    /**
     * Request code that onRequestPermissionsResult matches on; results arriving with any other
     * code fall through that switch untouched.
     */
    private final static int MY_P = 303;
    RecyclerView recyclerView;
    View bgBtn;
    View colorBtn;
    Switch bgSwitch;
    Switch enterSwitch;
    TextView particle_1;
    TextView particle_2;
    SeekBar seekbarCount;
    SeekBar seekBarDim;
    SeekBar seekbarTint;
    View seekBarGyroText;
    Switch touchSwitch;
    Switch invertedTouchSwitch;
    View setAsLock;
    private View frameRateBtn;
    /**
     * Created once in onCreate and never replaced, so every listener attached in onResume talks to
     * this same fragment and sketch pair.
     */
    PFragment fragment;
    Sketch sketch;
    private View apply;
    private View setWallpaper;
    private SeekBar seekbarGyro;
    private SeekBar seekbarSpeed;
    private SeekBar seekbarSpread;
    /**
     * Collapsible settings panel; its visibility decides what the toggle button and the back key
     * do.
     */
    private View main;
    private View toggleSettings;

    /**
     * Fallbacks passed to the Prefs getters when a key has never been written; for example, getMag
     * returns 5 until the gyro bar first stores a value.
     */
    static final int DEFAULT_FRAMERATE = 45;
    static final int DEFAULT_PARTICLE_COLOR = Color.parseColor("#ffffff");
    static final int DEFAULT_MAG = 5;
    static final int DEFAULT_SP = 5;
    static final int DEFAULT_SPREAD = 50;
    static final int DEFAULT_PARTICLE = 0;
    static final int DEFAULT_TINT = 255;
    static final int DEFAULT_DIM = 255;
    static final int DEFAULT_COUNT = 9;
    static final int DEFAULT_SAT = 255;
    static final int DEFAULT_HUE = 160;
    static final int DEFAULT_BG = 2;
    static boolean DEFAULT_PARA = false;
    static final boolean DEFAULT_REV = false;
    static final boolean DEFAULT_TOUCH = false;
    static boolean DEFAULT_ENTER = true;
    static final int DEFAULT_EFF = 0;
    static boolean DEFAULT_INVERT_TOUCH = false;



    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply custom fonts to views
        // inflated in this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered right after the layout is set, so the immersive flags are put back whenever
        // the system bars reappear.
        UiChangeListener();

        FragmentManager fragmentManager = getSupportFragmentManager();
        sketch = new Sketch();
        // The context is set before the sketch is handed to the fragment, so it is already in
        // place when the fragment starts the sketch.
        sketch.mContext = this;
        fragment = new PFragment();
        fragment.setSketch(sketch);

        // replace puts the preview into the R.id.preview container; commit is asynchronous, so the
        // sketch is not necessarily running when onCreate returns.
        fragmentManager.beginTransaction().replace(R.id.preview, fragment).commit();

        touchSwitch = (Switch) findViewById(R.id.touchSwitch);
        seekbarGyro = (SeekBar) findViewById(R.id.seekBarGyro);
        seekbarSpread = (SeekBar) findViewById(R.id.seekBarSpread);
        seekbarSpeed = (SeekBar) findViewById(R.id.seekBarSpeed);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        setWallpaper = findViewById(R.id.set_wallpaper);
        apply = findViewById(R.id.apply);
        main = findViewById(R.id.main);
        toggleSettings = findViewById(R.id.toggleSettings);
        bgBtn = findViewById(R.id.bgBtn);
        bgSwitch = (Switch) findViewById(R.id.bgSwitch);
        enterSwitch = (Switch) findViewById(R.id.enterSwitch);
        particle_1 = (TextView) findViewById(R.id.particle1);
        particle_2 = (TextView) findViewById(R.id.particle2);
        seekBarGyroText = findViewById(R.id.seekBarGyroText);
        seekbarCount = (SeekBar) findViewById(R.id.seekBarCount);
        seekBarDim = (SeekBar) findViewById(R.id.seekBarDim);
        // The dim and tint bars are hidden here and receive no listeners, so those settings cannot
        // be changed from this screen.
        seekBarDim.setVisibility(View.GONE);
        seekbarTint = (SeekBar) findViewById(R.id.seekBarTint);
        seekbarTint.setVisibility(View.GONE);
        setAsLock = findViewById(R.id.howToSetAsLockScreen);
        frameRateBtn = findViewById(R.id.frameRateBtn);
        invertedTouchSwitch = (Switch) findViewById(R.id.invertedTouchSwitch);
        colorBtn = findViewById(R.id.colorBtn);
        // Shows a dialog with lock screen setup instructions; the positive button opens an
        // external page in the browser and the negative button only dismisses.
        setAsLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(SettingActivity.this)
                        .typeface("samsung_one.ttf", "samsung_one.ttf")
                        .title("Please follow the instruction in this website from XDA to install live wallpaper chooser.")
                        .contentColor(ContextCompat.getColor(SettingActivity.this, R.color.red))
                        .content("\nIf the wallpaper setting page is crashed after installation, go to Settings->Application->Live Wallpaper Picker->Uninstall Updates to uninstall.\n\nDisclaimer:\nThis app do not developed the apk. This link is being provided as a convenience and for informational purposes only. This app is not responsible for any consequences from the action you taken in external links.")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).positiveColor(ContextCompat.getColor(SettingActivity.this, R.color.red)).negativeColor(ContextCompat.getColor(SettingActivity.this, R.color.red))
                        .negativeText("Cancel").positiveText("Take me to the site").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.xda-developers.com/s7-edge/themes/app-7-0-live-wallpaper-picker-home-lock-t3503347"));
                                startActivity(browserIntent);
                            }
                        })
                        .build()
                        .show();
            }
        });

        // The same button both opens and collapses the settings panel, based on its current
        // visibility.
        toggleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (main.getVisibility() == View.GONE) {
                    showMain();
                } else {
                    hideMain();
                }
            }
        });


        // The counter goes up once per onCreate, not per resume, and is read back straight away
        // for the check below.
        Prefs.putInt("visit", Prefs.getInt("visit", 0) + 1);
        // The prompt appears when the count modulo 4 is 3, for example on visits 3, 7 and 11, as
        // long as "show" is still true.
        if (Prefs.getInt("visit", 0) % 4 == 3  && Prefs.getBoolean("show", true)) {
            new MaterialDialog.Builder(this)
                    .typeface("samsung_one.ttf", "samsung_one.ttf")
                    .content(R.string.rate_us)
                    .neutralText(R.string.later)
                    .onNeutral(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText(R.string.rate)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The market: URI is tried first; if no app handles it, an
                            // ActivityNotFoundException switches to the web store page. In both
                            // cases "show" is then cleared.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            } catch (ActivityNotFoundException e2) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                            }
                            Prefs.putBoolean("show", false);
                        }
                    })
                    .negativeText(R.string.dont_show_again)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Only this button and the rate button clear "show"; the neutral
                            // button just dismisses, so the prompt returns four visits later.
                            Prefs.putBoolean("show", false);
                        }
                    })
                    .build()
                    .show();
        }
    }


    /**
     * The gyro, speed and spread listeners call these setters, and onResume reads the getters,
     * which fall back to the defaults above.
     */
    public void setMag(int mag) {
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




    /**
     * Sets the immersive flag on the panel view; it runs on resume and whenever the window regains
     * focus.
     */
    void hideAB() {
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    public void UiChangeListener() {
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // A cleared FULLSCREEN bit means the bars came back, so the full flag set is
                // applied again to hide both the status bar and the navigation bar.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(0
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideAB();

        // getWallpaperInfo returns null when a static image wallpaper is active. The button is
        // hidden only when this app's own live wallpaper is already set.
        WallpaperInfo info = WallpaperManager.getInstance(getApplicationContext()).getWallpaperInfo();
        if (info != null && info.getPackageName().equals(getPackageName())) {
            setWallpaper.setVisibility(View.GONE);
        }

        if ("trial".equals(BuildConfig.FLAVOR)) {
        }

        // Listeners are set again on every resume; each set call replaces the previous listener
        // instead of adding another one.
        bgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, BGActivity.class);
                startActivity(i);
            }
        });

        // The state is restored before this pass attaches its listener. On later resumes the
        // earlier listener is still attached, but it only fires if the stored value differs from
        // the switch.
        bgSwitch.setChecked(Prefs.getBoolean("para", DEFAULT_PARA));
        bgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Full flavor: the change goes to the preview and is saved straight away.
                if (!"trial".equals(BuildConfig.FLAVOR)) {
                    sketch.setPara(isChecked);
                    Prefs.putBoolean("para", isChecked);
                } else {
                    // Trial flavor: turning the switch on shows a purchase dialog instead. Turning
                    // it off does nothing.
                    if (isChecked) {
                        new MaterialDialog.Builder(SettingActivity.this)
                                .typeface("samsung_one.ttf", "samsung_one.ttf")
                                .content(R.string.purchase_settings)
                                .positiveText(R.string.ok)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garrebex.s8")));
                                        } catch (ActivityNotFoundException e2) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garrebex.s8")));
                                        }

                                    }
                                })
                                .negativeText(R.string.cancel)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .build()
                                .show();
                        // Flipping the switch back calls this listener again with isChecked false,
                        // which the trial branch ignores, so "para" is never saved as true in the
                        // trial.
                        bgSwitch.setChecked(false);
                    }
                }
            }
        });

        // Any stored value other than 0 selects the second particle style.
        if (Prefs.getInt("particle", DEFAULT_PARTICLE) == 0) {
            litP1();
        } else {
            litP2();
        }

        // The highlight is updated first, then the sketch, then the stored value; the second
        // particle handler below follows the same order.
        particle_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                litP1();
                sketch.setParticle(0);
                Prefs.putInt("particle", 0);
            }
        });

        particle_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                litP2();
                sketch.setParticle(1);
                Prefs.putInt("particle", 1);
            }
        });

        enterSwitch.setChecked(Prefs.getBoolean("enter", DEFAULT_ENTER));
        enterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sketch.setEnter(isChecked);
                Prefs.putBoolean("enter", isChecked);
            }
        });

        // The stored count is restored before this pass attaches the listener, so on first resume
        // the restore does not write back to Prefs.
        seekbarCount.setProgress(Prefs.getInt("particle_count", DEFAULT_COUNT));
        seekbarCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sketch.setParticleCount(progress);
                Prefs.putInt("particle_count", progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        frameRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is built fresh on each click, and the selected position indexes into
                // it; for example, position 3 stores 50 under "frameRate" and passes 50 to setFr.
                final ArrayList<Integer> frameRates = new ArrayList<>();
                frameRates.add(35);
                frameRates.add(40);
                frameRates.add(45);
                frameRates.add(50);
                frameRates.add(55);
                frameRates.add(60);
                new MaterialDialog.Builder(SettingActivity.this)
                        .typeface("samsung_one.ttf", "samsung_one.ttf")
                        .title(R.string.frameRate)
                        .items(frameRates)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                Prefs.putInt("frameRate", frameRates.get(position));
                                sketch.setFr(frameRates.get(position));
                            }
                        })
                        .build()
                        .show();

            }
        });

        // The apply button is hidden on every resume, and no listener is attached to it here.
        apply.setVisibility(View.GONE);

        // Each progress change, whether from the user or from setProgress, goes to the sketch and
        // is saved; here seekbarGyro.getProgress() equals progress.
        seekbarGyro.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sketch.setMag(progress);

                setMag(seekbarGyro.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekbarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sketch.setSp(progress);

                setSp(seekbarSpeed.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The touch state is restored first. Toggling it later shows or hides the inverted touch
        // switch to match, then updates the sketch and saves.
        touchSwitch.setChecked(Prefs.getBoolean("touch", DEFAULT_TOUCH));
        touchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    invertedTouchSwitch.setVisibility(View.VISIBLE);
                } else {
                    invertedTouchSwitch.setVisibility(View.GONE);
                }
                sketch.setTouch(isChecked);
                Prefs.putBoolean("touch", isChecked);
            }
        });

        // Visibility follows the stored touch value at resume, matching the rule in the listener
        // above, while the second particle (the one with touch) is selected.
        if(Prefs.getBoolean("touch",false) && Prefs.getInt("particle", DEFAULT_PARTICLE) != 0) {
            invertedTouchSwitch.setVisibility(View.VISIBLE);
        } else {
            invertedTouchSwitch.setVisibility(View.GONE);
        }

        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trial flavor: clicking opens the purchase dialog instead of the colour picker.
                if ("trial".equals(BuildConfig.FLAVOR)) {
                    new MaterialDialog.Builder(SettingActivity.this)
                            .typeface("samsung_one.ttf", "samsung_one.ttf")
                            .content(R.string.purchase_settings)
                            .positiveText(R.string.ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garrebex.s8")));
                                    } catch (ActivityNotFoundException e2) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garrebex.s8")));
                                    }
                                }
                            })
                            .negativeText(R.string.cancel)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                } else {
                    // The picker starts from the red, green and blue channels of the stored
                    // colour, so the default white opens at 255, 255, 255; alpha is not passed.
                    int color = Prefs.getInt("particle_color", DEFAULT_PARTICLE_COLOR);
                    final ColorPicker cp = new ColorPicker(SettingActivity.this, Color.red(color), Color.green(color),
                            Color.blue(color));
                    // A chosen colour is saved, pushed to the preview, and the picker is closed.
                    cp.setCallback(new ColorPickerCallback() {
                        @Override
                        public void onColorChosen(@ColorInt int color) {
                            Prefs.putInt("particle_color", color);
                            sketch.setParticleColor(color);
                            cp.dismiss();
                        }
                    });
                    cp.show();
                }
            }
        });


        seekbarSpread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                sketch.setSpread(progress);

                setSpread(seekbarSpread.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Restored before this pass attaches the listener; later changes update the sketch and are
        // saved under "inverted_touch".
        invertedTouchSwitch.setChecked(Prefs.getBoolean("inverted_touch", DEFAULT_INVERT_TOUCH));
        invertedTouchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sketch.setInvertedTouch(isChecked);
                Prefs.putBoolean("inverted_touch", isChecked);
            }
        });


        setWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent i = new Intent();
                    // On API 16 and above the intent names a specific wallpaper service, so the
                    // system preview opens directly. The two flavors differ only in package name,
                    // not in service class.
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                        String pkg;
                        String dst;
                        if ("trial".equals(BuildConfig.FLAVOR)) {
                            pkg = "com.garrebex.s8.trial";
                            dst = "com.garrebex.s8.MyWallpaperService";
                        } else {
                            pkg = "com.garrebex.s8";
                            dst = "com.garrebex.s8.MyWallpaperService";
                        }
                        i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                                new ComponentName(pkg, dst));
                    } else {
                        i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    }
                    startActivityForResult(i, 0);
                } catch (Exception e) {
                    final Intent i = new Intent();
                    i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    startActivityForResult(i, 0);
                }
            }
        });

        // Full flavor only: these restores run after the listeners are attached, so a changed
        // position fires onProgressChanged, which updates the sketch and writes the same value
        // back.
        if(!("trial".equals(BuildConfig.FLAVOR))) {
            seekbarGyro.setProgress(getMag());
            seekbarSpeed.setProgress(getSp());
            seekbarSpread.setProgress(getSpread());
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Bars are hidden again whenever focus returns, for example after a dialog closes.
        hideAB();
    }

    @Override
    protected void onPause() {
        // The sketch is paused before super.onPause, so the preview stops drawing as the activity
        // leaves the foreground.
        sketch.onPause();
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        // The fragment and then the sketch are destroyed before the activity's own teardown runs.
        fragment.onDestroy();
        sketch.onDestroy();
        super.onDestroy();
    }

    private void showMain() {
        main.setVisibility(View.VISIBLE);
    }

    private void hideMain() {
        main.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses a visible panel; only when the panel is hidden does back
        // behave as usual. The null check covers a back press before main is assigned.
        if (main != null) {
            if(main.getVisibility() == View.VISIBLE) {
                main.setVisibility(View.GONE);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For MY_P, the first grant result is checked, but neither outcome changes any state
        // before returning.
        switch (requestCode) {
            case MY_P: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {


                }
                return;
            }
        }
    }

    /**
     * Highlights the first particle segment with a filled background and black text. Shows the
     * gyro controls and hides both touch switches, since this style does not use them.
     */
    void litP1() {
        particle_1.setBackground(ActivityCompat.getDrawable(this, R.drawable.rounded_l));
        // Padding is set again after each background change, because a new background drawable can
        // replace the view's padding; 8 dp is converted with Display.dpToPx and rounded.
        particle_1.setPadding(
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)));
        particle_1.setTextColor(ActivityCompat.getColor(this, android.R.color.black));
        particle_2.setBackground(ActivityCompat.getDrawable(this, R.drawable.rounded_r_empty));
        particle_2.setPadding(
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)));
        particle_2.setTextColor(ActivityCompat.getColor(this, android.R.color.white));
        seekbarGyro.setVisibility(View.VISIBLE);
        seekBarGyroText.setVisibility(View.VISIBLE);
        touchSwitch.setVisibility(View.GONE);
        invertedTouchSwitch.setVisibility(View.GONE);
    }

    /**
     * Mirror of litP1 for the second style: the gyro controls are hidden, the touch switch is
     * shown, and the inverted touch switch appears only if "touch" is stored true (defaulting to
     * false).
     */
    void litP2() {
        particle_1.setBackground(ActivityCompat.getDrawable(this, R.drawable.rounded_l_empty));
        particle_1.setPadding(
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)));
        particle_1.setTextColor(ActivityCompat.getColor(this, android.R.color.white));
        particle_2.setBackground(ActivityCompat.getDrawable(this, R.drawable.rounded_r));
        particle_2.setPadding(
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)),
                Math.round(Display.dpToPx(this, 8)));
        particle_2.setTextColor(ActivityCompat.getColor(this, android.R.color.black));
        seekbarGyro.setVisibility(View.GONE);
        seekBarGyroText.setVisibility(View.GONE);
        touchSwitch.setVisibility(View.VISIBLE);
        if(Prefs.getBoolean("touch",false)) {
            invertedTouchSwitch.setVisibility(View.VISIBLE);
        } else {
            invertedTouchSwitch.setVisibility(View.GONE);
        }
    }
}
