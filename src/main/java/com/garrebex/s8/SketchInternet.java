/*
 * Draws a full-screen Processing animation over a background image: draw() paints the image,
 * shifted by smoothed device tilt when para is on, then draws either a field of drifting Point
 * strokes or a field of Dot particles. onSensorChanged turns gravity-or-accelerometer and
 * magnetometer readings into the pitch and roll fields, which draw() and Point read every frame.
 * onResume loads settings from Prefs, and the set methods change them live; setBG and setPara also
 * reload the image through bg(). Nothing but black is drawn until bg() has set im. mContext must
 * be assigned before onResume, which uses it.
 */
package com.garrebex.s8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.bumptech.glide.Glide;
import com.pixplicity.easyprefs.library.Prefs;
import com.garrebex.s8.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * Implements SensorEventListener so the sketch itself receives the sensor events it registers for
 * in onResume.
 */
public class SketchInternet extends PApplet implements SensorEventListener {

    int hue = 160;
    int noOfPoints = 200;
    private PGraphics pg;
    private ArrayList<Point> points;
    private PImage im;
    /**
     * Entrance boost that pushes particles outward. It starts at 150 when enter is on and draw()
     * shrinks it every frame.
     */
    private int acceleration = 150;
    float rotation = PI / 8;
    /**
     * Overwritten by Point.init with width * 1.4 / 720, for example 2.8 at width 1440. Dot reads
     * it in its constructor.
     */
    float size = 2;
    private SensorManager sensorManager = null;
    /**
     * Holds gravity readings once the gravity sensor has reported, and accelerometer readings
     * until then.
     */
    private float[] gData = new float[3]; // gravity or accelerometer
    private float[] mData = new float[3]; // magnetometer
    private float[] orientation = new float[3];
    private float[] Rmat = new float[9];
    /**
     * Rotation matrix after remapCoordinateSystem; getOrientation reads this one, not Rmat.
     */
    private float[] R2 = new float[9];
    private float[] Imat = new float[9]; // magnetic inclination matrix
    private boolean haveGrav = false;
    private boolean haveAccel = false;
    private boolean haveMag = false;
    float DEG = 1;
    private float pitch = 0;
    private float roll = 0;
    /**
     * Tilt multiplier for Point. Point divides the product by 20, so the default 5 scales tilt by
     * a quarter.
     */
    int effectMag = 5;
    int sat = 255;
    boolean rev = false;
    private int eff = 0;
    float sp = 5;
    private int bg;
    public boolean previewing = false;
    private int spread = 5;
    private int current = -1;
    private boolean para = SettingActivity.DEFAULT_PARA;
    private boolean enter = SettingActivity.DEFAULT_ENTER;
    ArrayList<Dot> dots = new ArrayList<>();
    int dots_count = 900;
    private int particle = 0;
    private boolean touch = false;
    private float dot_speed = 0;
    private float d_spread = 0;
    private int particle_count = 9;
    /**
     * 255 means no dimming. Lower values paint black with alpha 255 - dim over the image only,
     * since the overlay is drawn before the particles.
     */
    private int dim = 255;
    /**
     * Sliding windows of the last smoothingFactor clamped readings, averaged in draw() to steady
     * the parallax and the Dot motion.
     */
    ArrayList<Float> pitches = new ArrayList<>();
    ArrayList<Float> rolls = new ArrayList<>();
    int smoothingFactor = 40;
    public boolean visible;
    Context mContext;
    static final float MIN_DISTANCE = 100;

    /**
     * Start and current x of a drag. Dot adds x1 - x2 to swipeOffset, so a drag in progress
     * already moves the dots.
     */
    float x1,x2;


    @Override
    public void settings() {
        fullScreen();
        smooth(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        hue = Prefs.getInt("color", 160);
        sat = Prefs.getInt("sat", 255);
        rev = Prefs.getBoolean("rev", false);
        eff = Prefs.getInt("eff", 0);
        effectMag = Prefs.getInt("mag", 5);
        sp = Prefs.getInt("sp", 5);
        spread = Prefs.getInt("spread", 50);
        bg = Prefs.getInt("bg", 2);
        para = Prefs.getBoolean("para", SettingActivity.DEFAULT_PARA);
        particle = Prefs.getInt("particle", 0);
        enter = Prefs.getBoolean("enter", SettingActivity.DEFAULT_ENTER);
        touch = Prefs.getBoolean("touch", false);
        particle_count = Prefs.getInt("particle_count", 9);
        dim = Prefs.getInt("dim", 255);
        // Every resume replays the entrance when enter is on.
        if (enter) acceleration = 150;
        else acceleration = 0;
        bg();
        // The stored speed is 0..20. The default 5 becomes 360, giving dot_speed 3.25, the same
        // mappings as setSp().
        sp = map(sp, 0, 20, 0, 1440);
        dot_speed = map(sp, 0, 1440, 2, 7);
        // The spread preference defaults to 50, giving d_spread 0.8.
        d_spread = map(spread, 0, 100, 0.3f, 1.3f);

        //for motion
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        Sensor asensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // All three sensors are requested. onSensorChanged prefers gravity over the accelerometer
        // once gravity has reported.
        sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sensors registered in onResume are given back while the sketch is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void setup() {
        frameRate(45);
        points = new ArrayList<>();
        for (int i = 0; i < noOfPoints; i++) {
            points.add(new Point(i));
        }
        for (int i = 0; i < dots_count; i++) {
            dots.add(new Dot(i));
        }
        pg = null;
        // In HSB mode, stroke(255, 0, 255) means zero saturation at full brightness, which is
        // white; the fourth argument is alpha.
        colorMode(HSB);
    }

    @Override
    public void draw() {
        background(0);
        // Moves the origin to the screen centre, so every later coordinate, including the image
        // position, is relative to the centre.
        translate(width / 2, height / 2);
        if (im != null) {
            if (para) {
                // With para on, the image must be taller than the screen: at width 1440 and height
                // 2960 it is 2960 + 960 = 3920. A mismatch, such as after a size change, triggers
                // a reload.
                if (im.height != height + (width * 320 * 3 / 1440f))
                    bg();
            } else {
                if (im.height != height)
                    bg();
            }
            // getOrientation gives radians. Clamping to ±1 keeps the map() calls below within
            // their ±1 input range.
            if (pitch > 1) pitch = 1;
            if (pitch < -1) pitch = -1;
            if (roll > 1) roll = 1;
            if (roll < -1) roll = -1;
            if (pitches.size() < smoothingFactor) pitches.add(pitch);
            else {
                pitches.remove(0);
                pitches.add(pitch);
            }
            if (rolls.size() < smoothingFactor) rolls.add(roll);
            else {
                rolls.remove(0);
                rolls.add(roll);
            }
            float sum_r = 0, avg_roll = 0, sum_p = 0, avg_pitch = 0;
            for (float r : rolls) {
                sum_r += r;
            }
            // The window is never empty here, since a value was just added.
            avg_roll = sum_r / rolls.size();
            for (float p : pitches) {
                sum_p += p;
            }
            avg_pitch = sum_p / pitches.size();
            // Width 1440 trace: the top edge sits at -height/2 - 480, minus up to ±192 from
            // avg_roll. The 960 extra pixels leave 480 on each side, so the full roll shift still
            // covers the screen.
            if (para)
                image(im, -width / 2 - (width * 90 * 3 / 1440f) - map(avg_pitch, -1, 1, (width * -36 * 3 / 1440f), (width * 36 * 3 / 1440f))
                        , -height / 2 - (width * 160 * 3 / 1440f) - map(avg_roll, -1, 1, (width * -64 * 3 / 1440f), (width * 64 * 3 / 1440f)));
            else
                image(im, -width / 2, -height / 2);
            // Drawn after the image and before the particles, so only the background is darkened.
            if (dim != 255)
                background(0, 0, 0, 255 - dim);
            if (particle == 0) {
                rotate(rotation);
                for (Point point : points) {
                    // Keeps indices whose remainder mod 21 is at most particle_count. With 9 that
                    // keeps 10 of every 21, which is 100 of the 200 points.
                    if (point.index % 21 < particle_count + 1)
                        point.draw();
                }
            } else {
                // Shifts the dot field below centre: spread 50 gives height / 7.5, and spread 100
                // gives height / 5.
                translate(0, height / map(spread, 0, 100, 10, 5));
                // Cubic falloff: at acceleration 150 the push is width/2; at 75 it is only
                // width/16.
                float acc = map(pow(acceleration, 3), 0, pow(150, 3), 0, width / 2);
                for (Dot d : dots) {
                    if (d.index % 21 < particle_count + 1)
                        d.draw(avg_pitch,avg_roll, dot_speed, d_spread, acc);
                }
            }
            // acceleration is an int, so each step truncates: 150, 141, 132, 124 and so on. Below
            // 17 it loses exactly one per frame until it reaches 0.
            acceleration *= 0.94;
        }
    }

    void bg() {
        // Decoding and downloading run off the UI thread. Only onPostExecute touches im.
        new AsyncTask<Void, Void, Void>() {
            PImage tmp = null;

            @Override
            protected Void doInBackground(Void... voids) {
                // A nonzero bg names a file in the files directory. 0 selects the user's file
                // named custom.
                if (bg != 0) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + bg, options);
                    try {
                        tmp = new PImage(bitmap);
                    } catch (Exception e) {
                        // decodeFile yields null for a missing or unreadable file. This path
                        // downloads the wallpaper into the cache and, once it is saved, starts a
                        // fresh load. A failed download waits for the next resume.
                        if (getImageFromWeb(bg)) bg();
                    }
                } else {
                    File file = new File(mContext.getFilesDir() + "/custom");
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(mContext.getFilesDir() + "/custom", options);
                        try {
                            tmp = new PImage(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // With no custom file, the code falls back to wallpaper 2, persists that
                        // choice, downloads it into the cache and, once it is saved, starts a
                        // fresh load.
                        bg = 2;
                        Prefs.putInt("bg", 2);
                        if (getImageFromWeb(bg)) bg();
                    }
                }
                // If no image was decoded, tmp is null, the access throws and is caught here, and
                // the task ends with im unchanged.
                try {
                    if (para) {
                        if (tmp.height != height + (width * 320 * 3 / 1440f))
                            tmp.resize(0, height + Math.round(width * 320 * 3 / 1440f));
                    } else {
                        if (tmp.height != height)
                            tmp.resize(0, height);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records which background was loaded, read from Prefs rather than from the bg
                // field.
                current = Prefs.getInt("bg", 2);
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                // A failed load keeps the previous image on screen.
                if (tmp != null) {
                    im = tmp;
                }
            }
        }.execute();
    }

    /**
     * Blocks on Glide's future until the bitmap is ready, so it must run off the UI thread, as it
     * does from doInBackground. The PNG is written to the files directory under the number bg, the
     * same path bg() decodes. Returns true only when compress succeeds.
     */
    boolean getImageFromWeb(int bg) {
        Bitmap tmp_bitmap = null;
        try {
            // centerCrop scales and crops the image to fill exactly the screen's width and height.
            tmp_bitmap = Glide.with(mContext).load(Constant.getImage(bg)).asBitmap().centerCrop().into(width, height).get();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mContext.getFilesDir() + "/" + bg);
                return tmp_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Accelerometer data is ignored once the gravity sensor has reported, because
                // gravity readings exclude motion.
                if (!haveGrav) {
                    gData[0] = event.values[0];
                    gData[1] = event.values[1];
                    gData[2] = event.values[2];
                    haveAccel = true;
                }
                break;
            case Sensor.TYPE_GRAVITY:
                gData[0] = event.values[0];
                gData[1] = event.values[1];
                gData[2] = event.values[2];
                haveGrav = true;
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
        // Needs a magnetometer reading plus either gravity or accelerometer data. Before that,
        // pitch and roll stay 0.
        if (haveGrav && haveMag || (haveAccel && haveMag)) {
            SensorManager.getRotationMatrix(Rmat, Imat, gData, mData);
            // Remaps the device X and Y axes, so pitch and roll are measured in a frame turned a
            // quarter turn from the default.
            SensorManager.remapCoordinateSystem(Rmat, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);
            SensorManager.getOrientation(R2, orientation);
            pitch = orientation[1];
            roll = orientation[2];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Point reads sp every frame, so a new speed applies at once without a resume.
     */
    public void setSp(int s) {
        sp = s;
        sp = map(sp, 0, 20, 0, 1440);
        dot_speed = map(sp, 0, 1440, 2, 7);
    }

    public void setSpread(int s) {
        spread = s;
        d_spread = map(spread, 0, 100, 0.3f, 1.3f);
    }

    public void setMag(int mag) {
        effectMag = mag;
    }

    public void setBG(int bg) {
        this.bg = bg;
        bg();
    }

    /**
     * The image target height depends on para, so the image is reloaded.
     */
    public void setPara(boolean pa) {
        para = pa;
        bg();
    }

    /**
     * Turning enter off leaves any running boost to decay on its own.
     */
    public void setEnter(boolean en) {
        enter = en;
        if (enter) {
            acceleration = 150;
        }
    }

    /**
     * Switching particle modes replays the entrance when enter is on.
     */
    public void setParticle(int p) {
        particle = p;
        if (enter) {
            acceleration = 150;
        }
    }

    public void setTouch(boolean t) {
        this.touch = t;
    }

    public void setDim(int d) {
        dim = d;
    }

    /**
     * The full lists are swapped in whole, so draw() switches to them at once with fresh random
     * positions.
     */
    public void setParticleCount(int pc) {
        this.particle_count = pc;
        ArrayList<Point> new_points = new ArrayList<>();
        // The lists are rebuilt at full size, as in setup(), and the modulo filter in draw thins
        // them.
        for (int i = 0; i < noOfPoints; i++) {
            new_points.add(new Point(i));
        }
        ArrayList<Dot> new_dots = new ArrayList<>();
        for (int i = 0; i < dots_count; i++) {
            new_dots.add(new Dot(i));
        }
        points = new_points;
        dots = new_dots;
    }

    /**
     * True when both coordinates lie within the screen diagonal: about 3292 for a 1440×2960
     * screen.
     */
    private boolean within(float xx, float yy) {
        boolean x = abs(xx) > sqrt(sq(width) + sq(height));
        boolean y = abs(yy) > sqrt(sq(width) + sq(height));
        if (x || y)
            return false;
        else
            return true;
    }

    float swipeOffset = 0;
    @Override
    public boolean surfaceTouchEvent(MotionEvent event) {
        // Swipes are tracked only when touch is enabled. Every event still reaches PApplet.
        if(touch){
            switch (event.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    x1 = event.getX();
                    x2 = event.getX();
                    break;
                case (MotionEvent.ACTION_MOVE):
                    x2 = event.getX();
                    break;
                case (MotionEvent.ACTION_UP):
                    x2 = event.getX();
                    // A leftward swipe makes x1 - x2 positive and raises the offset.
                    swipeOffset += x1 - x2;
                    x1 = x2 = 0;
                    break;
            }
        }
        return super.surfaceTouchEvent(event);
    }

    class Point {
        float x, y, w;
        boolean blink = false;
        public int index;

        public Point(int i) {
            this.index = i;
            init(true);
        }

        void draw() {
            // sp 360, the default, gives sX 0.65.
            float sX = map(sp, 0, 1440, 0.2f, 2);
            // Thinner points move faster: at size 2.8, a w of 2.8 gives 2 + 30.8 / 5 = 8.16 before
            // sX.
            float moveX = 2 + (12 * size - w) / 5;
            moveX *= sX;
            // Width shrinks faster as a point nears the left edge: the factor goes from 0.001 at
            // width/2 to 0.1 at -width/2.
            w -= map(x,width/2,-width/2,0.001f,0.1f) * sX * map(width,720,1440,0.2f,0.5f);
            x -= moveX;
            float p = map(pitch, -1, 1, -3, 3);
            float r = map(roll, -1, 1, -3, 3);
            float fw = min(w,100);
            if(fw>0) strokeWeight(fw);
            else strokeWeight(0);
            // Alpha rises from 2 at zero width to 255 at width 3. map() extrapolates beyond that
            // range.
            stroke(255, 0, 255,map(fw,0,3,2,255));
            // Full tilt gives 3 * 5 / 20 = 0.75 pixels per frame at the default effectMag of 5.
            r *= effectMag;
            p *= effectMag;
            r /= 20;
            p /= 20;

            // Multiplying y by this factor, just under 1, each frame draws points toward the
            // centre line; spread 50 gives about 0.9885. A higher speed makes the pull slightly
            // stronger.
            float converge = map(spread, 0, 100, 0.987f, 0.99993f);
            y *= (map(x, width / 2, -width / 2, converge, converge) - map(sX,0.2f,2,0,0.001f));
            y += sin(x / (width / 5)) * 4 * r;

            x += p;
            y += r;

            // Quadratic falloff; at full acceleration each point is pushed down by w * 150.
            float acc = map(pow(acceleration, 2), 0, pow(150, 2), 0, 150);
            if (within(x, y + w * acc) && fw > 0) {
                point(x, y + w * acc);
            }

            // A point respawns once it leaves the left side or its width reaches zero.
            if (x < -width || fw < 0) {
                init(false);
            }
        }

        void init(boolean start) {
            if (random(10) > 9) blink = true;
            if (start) {
                // Initial x spans from -2 widths to 1 width, so points arrive in stages. Respawns
                // start in the right third.
                x = random(-width * 2, width);
                // About 70% of points sit in the narrow band of ±height/8.
                if (random(10) > 3)
                    y = random(-height / 8, height / 8);
                else
                    y = random(-height / 2, height / 2);
            } else {
                x = random(round(width * 2f / 3), round(width));
                if (random(10) > 3)
                    y = random(-height / 8, height / 8);
                else
                    y = random(-height / 2, height / 2);
            }
            size = width * 1.4f / 720;
            // About 5% of points get the wider 2 to 5 range.
            if (random(10) > 9.5) {
                w = random(2, 5) * size;
            } else {
                w = random(1, 3) * size;
            }
        }
    }

    class Dot {
        float x, y, w;

        static final int TYPE_C = 0;
        static final int TYPE_H = 1;
        static final int TYPE_S = 2;

        int type;
        public int index;

        public Dot(int i) {
            this.index = i;
            // About 94% of dots are TYPE_C and 6% are TYPE_H.
            if (random(10) > 0.6f) {
                type = TYPE_C;
                x = random(-width / 2, width * 2);
                if (random(10) > 5)
                    y = random(-height / 6, height / 6);
                else
                    y = random(-height / 8f, height / 8f);
            } else {
                type = TYPE_H;
                x = random(-width * 2, width * 2);
                y = random(-height * 2, height * 2);
            }

            // setup() builds the points first, so size already holds the width-based value here.
            w = size;
            if (random(10) > 9.5) {
                w *= 2;
            }
            if (type == TYPE_H) w *= 1.5f;
        }

        /**
         * Dots never update their stored position. Every frame the offset is rebuilt from tilt,
         * the entrance push and the swipe offset.
         */
        void draw(float avg_pitch,float avg_roll, float dot_speed, float d_spread, float acc) {
            if (type == TYPE_H) {
                float new_sp = map(w, 1 * size, 3 * size, 1, 2) * dot_speed / 5;
                // Width 1440 with no tilt, push or swipe: the pitch term is 0, but the swipe map
                // gives -720, so the field rests shifted half a screen left.
                float dx = new_sp * (dot_speed) * map(avg_pitch, -1.5f, 1.5f, width / 20, -width / 20) + acc + map(swipeOffset+x1-x2,0,width,-width/2,width/2);
                strokeWeight(w);
                stroke(255);
                if (within(x + dx, y + dx / 2)) {
                    point(x + dx, y * d_spread + dx / 2);
                }
            } else if (type == TYPE_C) {
                float new_sp = map(w, 1 * size, 3 * size, 1, 2) * dot_speed / 2;
                float dx = new_sp * (dot_speed) * map(avg_pitch, -1.5f, 1.5f, width / 20, -width / 20) + acc + map(swipeOffset+x1-x2,0,width,-width/2,width/2);
                // The width scales with the on-screen x, from 0.2w at the left edge to 2w at the
                // right.
                float fw = max(0,w * map(x+dx, -width / 2, width / 2, 0.2f, 2));
                strokeWeight(fw);
                stroke(255, 0, 255,map(fw,0.2f,2,0,255));
                // No roll gives 2 * (width/6 + width/4) / 2 = 5 * width / 12, which is 600 at
                // width 1440.
                float dy = 2*map(avg_roll, -1.5f, 1.5f, width / 6, width / 4);
                // The curve angle runs from PI at the left edge to PI/4 at the right, so the sine
                // lift grows toward the right.
                float curve_factor = map(x+dx,-width / 2, width / 2,PI,PI/4);
                float fx = x + dx;
                float fy = (y*map(x+dx,-width / 2, width / 2,0.3f,1) - map(x+dx,-width / 2, width / 2, width / 2, width / 3) + sin(curve_factor)*dy/d_spread);
                if (fw > 0 && within(fx,fy)) {
                    point(fx, fy*d_spread);
                }
            } else {
                float fw = max(0,w * map(x, -width / 2, width / 2, 0.2f, w));
                strokeWeight(fw);
                stroke(255, 255, 255, 100);
            }

        }

    }
}
