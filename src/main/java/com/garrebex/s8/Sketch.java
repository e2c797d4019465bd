/*
 * A full-screen Processing sketch that draws a background image and a field of particles steered
 * by device tilt. onResume reloads saved preferences, maps the speed and spread settings, starts a
 * background load through bg() and registers the gravity, accelerometer and magnetic sensors, and
 * onSensorChanged turns their readings into pitch and roll. draw() clamps pitch and roll, averages
 * the last 40 samples, offsets the image when parallax is on, and then draws either Point or Dot
 * particles depending on particle. The setters let settings change live, and touch swipes feed
 * swipeOffset, which shifts the Dot field. mContext must be set before onResume, since it supplies
 * the sensor service and the files directory.
 */
package com.garrebex.s8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class Sketch extends PApplet implements SensorEventListener {

    static final float MIN_DISTANCE = 100;
    //==========================================================
    Dot[] dots;

    public Sketch() {
    }

    /**
     * Point particles, drawn when particle is 0; like dots, the array is replaced whole by
     * setParticleCount.
     */
    private Point[] points;

    /**
     * Assigned only in onPostExecute on the UI thread; while it is null, draw() paints a black
     * frame and no particles at all.
     */
    private PImage im;

    /**
     * Background choice: 0 loads the decoded file filesDir/custom, and any other number loads the
     * image named "<bg>.jpg".
     */
    private int bg;

    public boolean visible;

    int noOfPoints = 200;

    /**
     * Entry burst, set to 150 when enter is on and cut to 94% (truncated to int) each frame, e.g.
     * 150, 141, 132, until it reaches 0.
     */
    private int acceleration = 150;

    float rotation = PI / 8;

    /**
     * Base stroke width, overwritten by every Point.init as width * 1.4 / 720 (2.8 on a 1440-wide
     * screen); Dot reads whatever value is current.
     */
    float size = 2f;

    //----------   SENSOR --------------------//
    private SensorManager sensorManager = null;

    // Acceleration data
    private float[] gData = new float[3];
    /**
     * gData holds gravity readings, or accelerometer readings until the first gravity event
     * arrives.
     */
    private float[] mData = new float[3];
    private float[] orientation = new float[3];
    // Rotation data
    private float[] Rmat = new float[9];
    private float[] R2 = new float[9];
    private float[] Imat = new float[9];
    private boolean haveGrav = false;
    private boolean haveAccel = false;
    private boolean haveMag = false;
    float DEG = 1;
    /**
     * Radians from getOrientation, clamped to [-1, 1] in draw() before smoothing.
     */
    private float pitch = 0;
    private float roll = 0;
    int effectMag = 5;
    int sat = 255;
    boolean rev = false;
    private int eff = 0;
    float sp = 5;
    public boolean previewing = false;
    private int spread = 5;
    /**
     * Background id of the last finished load; -1 makes the first bg() call see a change.
     */
    private int current = -1;
    private boolean para = SettingActivity.DEFAULT_PARA;
    private boolean enter = SettingActivity.DEFAULT_ENTER;
    Context mContext;
    int dots_count = 900;
    private int particle = 0;
    private boolean touch = false;
    private float dot_speed = 0;
    private float d_spread = 0;
    private int particle_count = 9;
    private int dim = 255;
    private int tint = 255;
    private boolean inverted_touch = SettingActivity.DEFAULT_INVERT_TOUCH;
    private PGraphics pg;
    /**
     * Last bg_time stamp bg() acted on, so the same stamp never starts a second load.
     */
    private long bgTime = 0;
    private int fr = 45;
    private int particle_color = SettingActivity.DEFAULT_PARTICLE_COLOR;

    // called before setup(), normally reserved for setting size later via size() call
    public void settings() {
        fullScreen();
        smooth(0);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops sensor callbacks while paused; onResume registers them again.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Preferences are re-read on every resume, so changes made elsewhere take effect when the
        // sketch returns.
        fr = Prefs.getInt("frameRate", 45);
        frameRate(fr);
        hue = Prefs.getInt("color", 160);
        sat = Prefs.getInt("sat", 255);
        rev = Prefs.getBoolean("rev", false);
        eff = Prefs.getInt("eff", 0);
        effectMag = Prefs.getInt("mag", 5);
        sp = Prefs.getInt("sp", 5);
        spread = Prefs.getInt("spread", 50);
        bg = Prefs.getInt("bg", 2);
        // A changed parallax setting writes a fresh bg_time, which lets bg() pass its stamp check
        // and reload the image at the new height.
        if(para != Prefs.getBoolean("para", SettingActivity.DEFAULT_PARA)) {
            Prefs.putLong("bg_time", System.currentTimeMillis());
        }
        para = Prefs.getBoolean("para", SettingActivity.DEFAULT_PARA);
        particle = Prefs.getInt("particle", 0);
        enter = Prefs.getBoolean("enter", SettingActivity.DEFAULT_ENTER);
        touch = Prefs.getBoolean("touch", false);
        particle_count = Prefs.getInt("particle_count", 9);
        particle_color = Prefs.getInt("particle_color", SettingActivity.DEFAULT_PARTICLE_COLOR);
        dim = Prefs.getInt("dim", 255);
        tint = Prefs.getInt("tint", 255);
        if (enter) {
            acceleration = 150;
        } else acceleration = 0;
        inverted_touch = Prefs.getBoolean("inverted_touch", SettingActivity.DEFAULT_INVERT_TOUCH);
        bg();
        // The speed setting is stored in its mapped form. For example, 5 becomes 360, which gives
        // dot_speed 3.25. setSp() must keep the same two mappings.
        sp = map(sp, 0, 20, 0, 1440);
        dot_speed = map(sp, 0, 1440, 2, 7);
        d_spread = map(spread, 0, 100, 0.3f, 1.3f);

        // All three sensors report to onSensorChanged at game rate.
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sGravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        Sensor sAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor sMagField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        sensorManager.registerListener(this, sGravity, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sAccel, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sMagField, SensorManager.SENSOR_DELAY_GAME);
    }
    // called once, normally used for initial data defining.
    int hue = 160;
    /**
     * Both particle arrays start full here; draw() uses only the one matching particle.
     */
    public void setup() {
        frameRate(Prefs.getInt("frameRate", 45));
        points = new Point[noOfPoints];

        for (int i = 0; i < noOfPoints; i++) {
            points[i] = new Point(i);
        }

        dots = new Dot[dots_count];
        for (int i = 0; i < dots_count; i++) {
            dots[i] = new Dot(i);
        }
        pg = null;
    }
    /**
     * Sliding windows of the last smoothingFactor samples: the oldest is removed before each add
     * once full.
     */
    ArrayList<Float> pitches = new ArrayList<>();
    ArrayList<Float> rolls = new ArrayList<>();
    int smoothingFactor = 40;
    /**
     * Accumulated horizontal swipe distance; it only shrinks, by 1% a frame, while Dots are shown.
     */
    float swipeOffset = 0;
    // called every frame, most mathematic calculations are here.
    public void draw() {
        // After this translate, every drawing coordinate is relative to the screen centre.
        background(0);
        translate(width / 2, height / 2);
        if(im != null) {
            if(para) {
                // A parallax image is taller than the screen by width*320*3/1440, i.e. two thirds
                // of the width (720 px on a 1080-wide screen); if the height differs, bg() is
                // asked to reload, but it starts a load only when its own checks pass.
                if (im.height != height + width * 320 * 3 / 1440f) {
                    bg();
                }
            } else {
                if(im.height != height) {
                    bg();
                }
            }
            if(pitch > 1) pitch = 1;
            if(pitch < -1) pitch = -1;
            if(roll > 1) roll = 1;
            if(roll < -1) roll = -1;
            // rolls and pitches always hold at least one sample after these adds, so the averages
            // below never divide by zero.
            if(pitches.size() < smoothingFactor) {
                pitches.add(pitch);
            } else {
                pitches.remove(0);
                pitches.add(pitch);
            }
            if(rolls.size() < smoothingFactor) {
                rolls.add(roll);
            } else {
                rolls.remove(0);
                rolls.add(roll);
            }

            float sum_r = 0;
            for(Float r: rolls) {
                sum_r +=r;
            }
            float avg_roll = sum_r / rolls.size();
            float sum_p = 0;
            for(Float p: pitches) {
                sum_p +=p;
            }
            float avg_pitch = sum_p / pitches.size();

            if(para) {
                // With width 1440 the image starts 270 px left and 480 px up of the corner, and
                // the averaged tilt moves it up to ±108 px sideways and ±192 px vertically, inside
                // the extra height added for parallax.
                image(im, -width / 2 - width * 90 * 3 / 1440f - map(avg_pitch, -1, 1,
                        width * -36 * 3 / 1440f, width * 36 * 3 / 1440f),
                        -height / 2 - width * 160*3 / 1440f - map(avg_roll, -1, 1,
                                width * -64 * 3 / 1440f, width * 64 * 3 / 1440f));
            } else image(im, -width / 2, -height / 2);

            if(particle == 0) {
                rotate(rotation);
                for (Point point : points) {
                    if (point != null) {
                        // Keeps particle_count + 1 of every 21 indices; with 9 that draws residues
                        // 0 to 9, which is 100 of the 200 points or 430 of the 900 dots.
                        if (point.index % 21 < particle_count + 1)
                            point.draw();
                    }
                }
            } else {
                // Shifts the Dot field down by height / map(spread, 0, 100, 10, 5); spread 50
                // gives height / 7.5.
                translate(0, height / map(spread, 0, 100, 10, 5));
                // Cubic ease of the entry burst: acceleration 150 gives width/2 and 75 gives
                // width/16, so the push fades quickly.
                float acc = map((float) Math.pow(acceleration, 3), 0, (float) Math.pow(150, 3), 0, width / 2);
                swipeOffset *= 0.99;

                for (Dot d : dots) {
                    if(d != null) {
                        if (d.index % 21 < particle_count + 1) {
                            d.draw(avg_pitch, avg_roll, dot_speed, d_spread, acc);
                        }
                    }
                }

            }
            // Decay runs for both particle types.
            acceleration = (int) (acceleration * 0.94);
        }
    }
    void bg(){

        // Loads only when the choice differs from current (or is custom, 0) and the bg_time stamp
        // changed; the missing-stamp default -123 differs from the initial 0, so the first call
        // loads.
        if((current != bg || bg == 0) && bgTime != Prefs.getLong("bg_time", -123)) {
            bgTime = Prefs.getLong("bg_time", -123);
            // Decoding and resizing run on a background thread; the result reaches im only in
            // onPostExecute.
            AsyncTask<Void, Void, Void> t = new AsyncTask<Void, Void, Void>() {
                PImage tmp = null;
                @Override
                protected Void doInBackground(Void... params) {
                    if(bg != 0) {
                        tmp = loadImage(bg + ".jpg");
                    } else {
                        // The custom image is decoded as an ARGB_8888 Bitmap and wrapped in a
                        // PImage.
                        if(new File(mContext.getFilesDir() + "/custom").exists()) {

                            println("file exist");
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/custom", options);
                            try {
                                tmp = new PImage(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // With no custom file, background 2 is used and saved so later resumes
                            // do not look for the file again.
                            bg = 2;
                            Prefs.putInt("bg", bg);
                            tmp = loadImage(bg + ".jpg");
                        }
                    }
                    // resize with width 0 keeps the aspect ratio; a null tmp throws here, is
                    // caught, and leaves the previous image in place.
                    try {

                        if(para) {
                            if (tmp.height != height + width * 320 * 3 / 1440f) {
                                tmp.resize(0, height + Math.round(width * 320 * 3 / 1440f));
                            }
                        } else {
                            if (tmp.height != height) {
                                tmp.resize(0, height);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // current takes the stored preference, which later bg() calls compare against
                    // the bg field.
                    current = Prefs.getInt("bg", 2);
                    return null;
                }

                @Override
                protected void onPostExecute(Void dumb)
                {
                    // A failed load leaves im unchanged.
                    if(tmp != null) im = tmp;
                    Prefs.putBoolean("needUpdateBG", false);
                }
            };
            t.execute();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity is preferred; accelerometer readings fill gData only until a gravity event has
        // set haveGrav.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_GRAVITY:
                gData[0] = event.values[0];
                gData[1] = event.values[1];
                gData[2] = event.values[2];
                haveGrav = true;
                break;
            case Sensor.TYPE_ACCELEROMETER:
                if (!haveGrav) {
                    gData[0] = event.values[0];
                    gData[1] = event.values[1];
                    gData[2] = event.values[2];
                    haveAccel = true;
                }
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                mData[0] = event.values[0];
                mData[1] = event.values[1];
                mData[2] = event.values[2];
                haveMag = true;
                break;
            default:
                return;
        }

        // Make sure we have data
        if (!(haveGrav || haveAccel) || !haveMag) {
            return;
        }

        // Generate a rotation matrix from the sensor data
        SensorManager.getRotationMatrix(Rmat, Imat, gData, mData);
        // Remap the device coordinate system before reading the orientation
        SensorManager.remapCoordinateSystem(Rmat, SensorManager.AXIS_Y,
                SensorManager.AXIS_MINUS_X, R2);
        SensorManager.getOrientation(R2, orientation);
        // orientation[1] and orientation[2] are pitch and roll in radians; azimuth in
        // orientation[0] is not used.
        pitch = orientation[1];
        roll = orientation[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Same mappings as onResume: 20 becomes 1440 and dot_speed 7, 0 becomes 0 and dot_speed 2.
     */
    public void setSp(int s) {
        sp = s;
        sp = map(sp, 0, 20, 0, 1440);
        dot_speed = map(sp, 0, 1440, 2, 7);
    }
    public void setInvertedTouch(boolean i) {
        inverted_touch = i;
    }
    /**
     * spread 0..100 becomes d_spread 0.3..1.3; 50 gives 0.8.
     */
    public void setSpread(int s) {
        spread = s;
        d_spread = map(spread, 0, 100, 0.3f, 1.3f);
    }

    public void setMag(int mag) {
        effectMag = mag;
    }


    /**
     * A new image loads only if the bg_time stamp differs from the last one bg() acted on.
     */
    public void setBG(int bg) {
        this.bg = bg;
        bg();
    }
    /**
     * The stamp is written before bg() so its check passes and the image is reloaded at the height
     * the new mode needs.
     */
    public void setPara(boolean pa) {
        Prefs.putLong("bg_time", System.currentTimeMillis());
        para = pa;
        bg();
    }
    /**
     * Turning enter off leaves acceleration to decay on its own in draw().
     */
    public void setEnter(boolean en) {
        enter = en;
        if(enter) {
            acceleration = 150;
        }
    }

    public void setTint(int t) {
        tint = t;

    }
    /**
     * Rebuilding through setParticleCount fills the array for the newly chosen type.
     */
    public void setParticle(int p) {
        particle = p;
        if(enter) {
            acceleration = 150;
        }
        setParticleCount(particle_count);
    }

    public void setTouch(boolean t) {
        touch = t;
    }
    public void setDim(int d) {
        dim = d;
    }

    /**
     * The new arrays are built fully before being swapped in, so draw() sees either the old arrays
     * or the complete new ones.
     */
    public void setParticleCount(int pc) {
        particle_count = pc;
        Point[] new_points;
        new_points = new Point[noOfPoints];
        if(particle == 0) {
            // Every slot is filled, as in setup(), and draw() thins them by index. The array for
            // the inactive particle type is left all null.
            for (int i = 0; i < noOfPoints; i++) {
                new_points[i] = new Point(i);
            }
        }
        Dot[] new_dots;
        new_dots = new Dot[dots_count];
        if(particle == 1) {
            for (int i = 0; i < dots_count; i++) {
                new_dots[i] = new Dot(i);
            }
        }
        points = new_points;
        dots = new_dots;
    }



    /**
     * True when both coordinates lie within the screen diagonal of the centre, e.g. about 2203 px
     * on a 1080x1920 screen.
     */
    private boolean within(float xx, float yy) {
        return !(abs(xx) > sqrt(sq(width)+sq(height)) || abs(yy) > sqrt(sq(width)+sq(height)));
    }
    float x1,x2;
    @Override
    public boolean surfaceTouchEvent(MotionEvent event) {
        if(touch){
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    x1 = event.getX() * (inverted_touch ? -1 : 1);
                    x2 = event.getX() * (inverted_touch ? -1 : 1);
                    break;
                case MotionEvent.ACTION_UP:
                    x2 = event.getX() * (inverted_touch ? -1 : 1);
                    swipeOffset += x1 - x2;
                    x2 = x1 = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    x2 = event.getX() * (inverted_touch ? -1 : 1);
                    break;

            }
        }
        // The event is always passed on, whether or not touch tracking is on.
        return super.surfaceTouchEvent(event);
    }

    public void setFr(int _fr) {
        fr = _fr;
        frameRate(fr);
    }

    public void setParticleColor(int _c) {
        particle_color = _c;
    }

    //particle type
    class Dot{
        /**
         * The constructor picks TYPE_C when random(10) > 0.6, about 94% of dots, and TYPE_H
         * otherwise.
         */
        static final int TYPE_H = 1;
        static final int TYPE_S = 2;
        static final int TYPE_C = 0;
        int type;

        float x;
        float y;
        float w;
        public int index;

        /**
         * Positions are fixed here; a dot moves on screen only through the offsets computed in
         * draw().
         */
        public Dot(int i){
            index = i;
            float tr = random(10);
            if(tr > 0.6f) {
                type = TYPE_C;
                // C dots lie in a wide strip from -width/2 to 2*width, in a narrow band of
                // ±height/6 or ±height/8.
                x = random(-width/2, width * 2);
                if(random(10) > 5) y = random(-height / 6, height / 6);
                else y = random(-height / 8f, height / 8f);
            } else {
                type = TYPE_H;
                x = random(-width*2, width * 2);
                y = random(-height*2, height * 2);
            }


            // Width is size, doubled with a 5% chance, and H dots get a further 1.5x; with size
            // 2.8 that is 2.8 or 5.6 for C, 4.2 or 8.4 for H.
            w = size;
            if(random(10) > 9.5f) {
                w *= 2;
            }
            if(type == TYPE_H){
                w *= 1.5;
            }

        }
        /**
         * map(v, 0, width, -width/2, width/2) equals v - width/2, so with no swipe the field
         * starts half a screen left.
         */
        void draw(float avg_pitch, float avg_roll, float dot_speed, float d_spread,float acc){
            float dx = PApplet.map(swipeOffset + x1 - x2, 0, width, -width/2, width/2);
            if(type == TYPE_H) {
                // Width size..3*size maps to 1..2, so bigger dots react more strongly to tilt.
                float new_sp = map(w, 1 * size, 3 * size, 1, 2) * dot_speed / 5f;
                // Pitch -1.5..1.5 maps to +width/20..-width/20, scaled by speed and the width
                // factor, plus the entry push acc.
                dx += map(avg_pitch, -1.5f,1.5f, width / 20, -width / 20)*dot_speed*new_sp + acc;
                strokeWeight(w);
                stroke(Color.red(particle_color), Color.green(particle_color), Color.blue(particle_color));
                if(within(x + dx, y + dx / 2)) {
                    point(x + dx, y*d_spread + dx / 2);
                }
            } else if(type == TYPE_C) {
                float new_sp = map(w, 1 * size, 3 * size, 1, 2)*dot_speed / 2f;

                dx += map(avg_pitch, -1.5f, 1.5f, width / 20, -width / 20)*dot_speed*new_sp + acc;

                // C dots grow from 0.2*w at the left edge to 2*w at the right edge, clamped at 0
                // further left; alpha follows the same 0.2..2 range.
                float fw = max(0,w * map(x+dx, -width/2, width/2, 0.2f, 2));
                strokeWeight(fw);

                stroke(Color.red(particle_color), Color.green(particle_color), Color.blue(particle_color),
                        PApplet.map(fw,0.2f, 2, 0, 255));
                // Roll sets the arc height, from width/3 to width/2 after the doubling.
                float dy = map(avg_roll, -1.5f, 1.5f, width / 6, width / 4)*2;
                // The angle runs from PI at the left to PI/4 at the right, so the sine term bends
                // the band into an arc.
                float curve_factor = PApplet.map(x+dx, -width/2, width/2, PI, PI / 4);

                // The band is scaled 0.3..1 and lifted by width/2..width/3; the arc is divided by
                // d_spread here and multiplied back when drawn, so spread widens the band but not
                // the arc.
                float fx = x+dx, fy = y * PApplet.map(x+dx, -width/2, width/2,0.3f, 1f)-PApplet.map(x+dx, -width/2, width/2, width/2, width/3)+PApplet.sin(curve_factor)*dy/d_spread;

                if(fw > 0 && within(fx,fy)) {
                    point(fx, fy*d_spread);
                }

            } else {
                float fw = max(0,w * map(x, -width/2, width/2, 0.2f, w));
                strokeWeight(fw);
                stroke(255,255,255,100);
        }
        }
    }


    // particle type
    class Point{
        float x;
        float y;
        float w;
        public int index;
        boolean blink = false;
        public Point(int i){
            index = i;
            init(true);
        }
        /**
         * sp 0..1440 maps to sX 0.2..2; the default 360 gives 0.65.
         */
        void draw() {
            float sX = PApplet.map(sp, 0, 1440, 0.2f, 2);
            // Smaller points move faster: size 2.8 and w 2.8 give 2 + 30.8/5 = 8.16, or about 5.3
            // px a frame at sX 0.65.
            float moveX = 2 + (12f*size-w) / 5f;
            moveX *= sX;
            // Points shrink faster toward the left and on wider screens (factor 0.2 at 720 px, 0.5
            // at 1440 px).
            w -= map(x, width / 2, -width / 2, 0.001f, 0.1f)*sX*map(width, 720, 1440, 0.2f, 0.5f);
            x -= moveX;
            float p = map(pitch, -1, 1, -3, 3);
            float r = map(roll, -1, 1, -3, 3);

            float fw = min(w,100);

            if(fw > 0) {
                strokeWeight(fw);
            } else strokeWeight(0);
            stroke(Color.red(particle_color), Color.green(particle_color), Color.blue(particle_color),
                    PApplet.map(fw, 0, 3, 2, 255));
            r *= effectMag;
            p *= effectMag;
            r /= 20;
            p /= 20;
            // Each frame y is multiplied by 0.987..0.99993, pulling points toward the centre line;
            // more spread means slower pull, and higher speed subtracts up to 0.001 more.
            float converge = map(spread, 0, 100, 0.987f, 0.99993f);
            float interpolate = map(x, width / 2, -width / 2, converge, converge);
            float trace = map(sX, 0.2f, 2, 0, 0.001f);
            y *= (interpolate - trace);

            // Roll adds a sine wiggle along x and a steady drift; pitch drifts x.
            y += 4 * r * PApplet.sin(x / (width / 5));
            x += p;
            y += r;
            // Quadratic entry offset: acceleration 150 gives 150 and 75 gives 37.5, multiplied by
            // w to push points vertically.
            float acc = map((float) Math.pow(acceleration, 2), 0, (float) Math.pow(150, 2), 0, 150);
            if(within(x , y + w* acc) && fw > 0) {
                point(x, y + w * acc);
            }
            // A point that passes -width or shrinks below 0 is respawned on the right.
            if(x < -width || fw < 0) init(false);
        }
        /**
         * Starting points spread over -2*width..width so the field is full at once, while respawns
         * enter in the right third; 70% land in the band ±height/8.
         */
        void init(boolean start) {
            float num = random(10);
            if(num > 9) {
                blink = true;
            }
            if(start) {
                x = random(-width * 2, width);
                if(random(10) > 3) y = random(-height / 8, height / 8);
                else y = random(-height / 2, height / 2);
            } else {
                x = random(Math.round(width * 2f / 3), Math.round(width));
                if(random(10) > 3) y = random(-height / 8, height / 8);
                else y = random(-height / 2, height / 2);
            }
            size = width * 1.4f / 720;
            // About 5% of points are drawn larger, 2..5 times size instead of 1..3.
            if(random(10) > 9.5) w = random(2, 5)*size;
            else w = random(1, 3)*size;
        }
    }


}
