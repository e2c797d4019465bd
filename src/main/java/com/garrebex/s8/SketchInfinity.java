/*
 * Draws a full-screen live-wallpaper style Processing scene: a background image, a set of
 * translucent vertical stripe bands and 1500 white dots whose positions shift with the device's
 * pitch and roll. setup loads the background through bg() and builds the Shade and Dot objects,
 * and draw paints them each frame around an origin moved to the screen centre. onSensorChanged
 * turns gravity (or accelerometer) and magnetometer readings into pitch and roll fields that every
 * Shade and Dot reads while drawing. onResume sets the dot size scale and registers the sensors,
 * and onPause unregisters them; mContext must be set before onResume, and before setup when bg is
 * 0.
 */
package com.garrebex.s8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;

public class SketchInfinity extends PApplet implements SensorEventListener {

	public Context mContext;
    /**
     * Holds gravity readings, or accelerometer readings only while no gravity event has arrived
     * yet.
     */
    private float[] gData = new float[3];			// gravity or accelerometer 
    private float[] mData = new float[3];			// magnetometer
    private float[] orientation = new float[3];
    private float[] Rmat = new float[9];
    private float[] R2 = new float[9];
    private float[] Imat = new float[9];						// magnetic inclination matrix
    private boolean haveGrav = false;
    private boolean haveAccel = false;
    private boolean haveMag = false;
    float DEG = 1; // conversion multiplier to go from radians to DEGREES (use 180/PI for degrees)
    private float pitch = 0;
    private float roll = 0;
    
	private int current = -1;
	
	PImage bg_img;
	/**
	 * Any nonzero value loads the bundled bg3.jpg; 0 selects the user's custom image file.
	 */
	private int bg = 4;
	/**
	 * When true the background is scaled taller than the screen, by two thirds of the width.
	 */
	private boolean para = false;
	PImage shade_img;
	ArrayList<Shade> shades = new ArrayList<Shade>();
	/**
	 * With zero, setup creates no Shade and the shade loop in draw does nothing.
	 */
	int shades_count = 0;
	ArrayList<Dot> dots = new ArrayList<Dot>();
	int dots_count = 1500;
	private SensorManager sensorManager = null;
	/**
	 * Number of 2-pixel-spaced lines in each stripe band, also used to ramp their alpha.
	 */
	int shade_detail = 40;
	int speed = 5;
	float size = 1;
	
	public void settings() {
		fullScreen();
	}

	public void setup() {
		bg();
		shade_img = loadImage("shade.png");
		for(int i = 0; i < shades_count; i++) {
			shades.add(new Shade(i));
		}
		for(int i = 0; i < dots_count; i++) {
			dots.add(new Dot());
		}
	}

	public void draw() {
		translate(width/2, height/2);
		image(bg_img, -width/2, -height/2);
		pushMatrix();
		rotate(PI/8.0f);
		for(Shade s : shades) {
			s.draw();
		}
		popMatrix();
		pushMatrix();
		translate(0, height/3);
		for(Dot d : dots) {
			d.draw();
		}
		popMatrix();
	}
	
	class Shade {
		float n;
		PVector d;
		public Shade(float nn) {
			this.n = nn;
			d = new PVector(-width/2, 0);
			d.rotate(n*PI/shades_count).mult(n/3.0f);
		}
		void draw() {
			// The band's x offset grows with its index and slides with pitch, which is mapped from
			// about ±1.5 radians to ±1.
			PVector t = new PVector(n*width/shades_count*(map(pitch, -1.5f, 1.5f, -1, 1)+n/3)-width/2, n*width/shades_count);
			float dy = map(roll, -1.5f, 1.5f, 1, 3) * n/2.0f; 
			strokeWeight(2);
			for(int i = 0; i < shade_detail; i++) {
				// Alpha rises with i; with 40 lines the last one gets 39*255/200, about 50.
				stroke(255,255,255, i*255/(shade_detail*5.0f));
				line(t.x+i*2, t.y-height/dy+i-height/3, t.x+i*2, t.y-height/dy+i-height/3+height);
			}
		}
	}
	
	class Dot {
		static final int TYPE_C = 0;
		static final int TYPE_H = 1;
		static final int TYPE_S = 2;
		int type;
		float x, y, w;
		public Dot() {
			// About 90% of dots become TYPE_C or TYPE_S, split roughly evenly, and about 10%
			// become TYPE_H; C and H dots spread over six screen widths so tilting brings
			// different ones into view.
			if(random(10) > 1) {
				if(random(10) > 5) {
					type = TYPE_C;
					x = random(-width*3, width*3);
					if(random(10) > 5) {
						y = random(-height/6, height/6);
					}
					else {
						y = random(-height/8.0f, height/8.0f);
					}
				}
				else {
					type = TYPE_S;
					x = random(-width/2, width/2);	
					if(random(10) > 5) {
						y = random(-height/6, height/6);
					}
					else {
						y = random(-height/8.0f, height/8.0f);
					}
				}
			}
			else {
				type = TYPE_H;
				x = random(-width*3,width*3);
				y = random(-height/8.0f, height/8.0f);
			}
			// Processing's random returns the low bound when low equals high, so w starts as size
			// and about 5% of dots get double width.
			w = random(1,1)*size;
			if(random(10) > 9.5f) {
				w *= 2;
			}
		}
		
		void draw() {
			if(type == TYPE_H) {
				// sp maps width to a speed factor: w = size gives 1, w = 2*size gives 1.5. With
				// speed 5 and pitch 1.5, dx is -width/20*5*5, i.e. -1.25 screen widths.
				float sp = speed * map(w, 1*size, 3*size, 1, 2); 
				float dx = map(pitch, -1.5f, 1.5f, width/20, -width/20)*speed*sp;
				stroke(255);
				strokeWeight(w*1.5f);
				if(within(x+dx,y+dx/2.0f))point(x+dx, y+dx/2.0f);
			}
			else if(type == TYPE_C) {
				float sp = speed * map(w, 1*size, 3*size, 1, 2) * 1.4f; 
				float dx = map(pitch, -1.5f, 1.5f, width/20, -width/20)*speed*sp;
				stroke(255);
				// Stroke grows from 0.2w at the left edge to 2w at the right; the map extrapolates
				// past the edges, so negative widths are clamped to 0.
				float fw = max(0,w * map(x+dx, -width/2, width/2, 0.2f, 2));
				strokeWeight(fw);
				float dy = map(roll, -1.5f, 1.5f, width/6, width/4)*2; 
				float curve_factor = map(x+dx, -width/2, width/2, PI, PI/4.0f);
				float fx = (x+dx);
				// Dots are squeezed vertically toward the left, lifted by between width/2 and
				// width/3, and bent by sin(curve_factor), which goes from 0 at the left edge to
				// about 0.71 at the right.
				float fy = y*map(x+dx, -width/2, width/2, 0.3f, 1)
							- map(x+dx, -width/2, width/2, width/2, width/3)
							+ sin(curve_factor)*dy/2.5f;
				if(fw > 0 && within(fx, fy)) point(fx, fy);
			}
			else {
				float fw = max(0,w * map(x, -width/2, width/2, 0.2f, w));
				strokeWeight(fw);
				stroke(255,255,255,100);
			}
		}
	}
	
	public void onSensorChanged(SensorEvent event) {
		switch(event.sensor.getType()) {
			case Sensor.TYPE_GRAVITY : 
				gData[0] = event.values[0];
				gData[1] = event.values[1];
				gData[2] = event.values[2];
				haveGrav = true;
				break;
			case Sensor.TYPE_ACCELEROMETER:
				// Accelerometer data is used only until a gravity reading has arrived.
				if (!haveGrav) {
					gData[0] = event.values[0];
	                gData[1] = event.values[1];
	                gData[2] = event.values[2];
	                // copy the new data into it.
	                haveAccel = true;
				}
				break;
			case Sensor.TYPE_MAGNETIC_FIELD: 
				mData[0] = event.values[0];
                mData[1] = event.values[1];
                mData[2] = event.values[2];
                // copy the new data into it.
                haveMag = true;
				break;
			default : 
				// Other sensor types leave pitch and roll untouched and skip the print.
				return;
	    }
	    if ((haveGrav || haveAccel) && haveMag) {
	    	SensorManager.getRotationMatrix(Rmat, Imat, gData, mData);
	        // the test above means that if either one of gravity or accelerometer data
	        // has become available, and the magnetometer data is available, 
	        // then we can remap the coordinates.
	    	SensorManager.remapCoordinateSystem(Rmat, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, R2);
	        // this remaps the axes for landscape mode.
	    	SensorManager.getOrientation(R2, orientation);
	        // get the azimuth, pitch, and roll.
	        pitch = orientation[1];
	        // pitch and roll are in radians, and the drawing code maps them from -1.5 to 1.5.
	        roll = orientation[2];
	     		// in radians
	    }
	    println(pitch,roll);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public boolean within(float xx, float yy) {
		// Bounds are measured from the centred origin that draw sets up, and points exactly on an
		// edge count as inside.
		if(xx > width/2 || xx < -width/2 || yy > height/2 || yy < -height/2) return false;
		return true;
	}
	
	void bg() {
		println("-----bg-----");
		PImage tmp = null;
		if(bg != 0) {
			tmp = loadImage("bg3.jpg");
		}
		else if (new File(mContext.getFilesDir() + "/custom").exists()) {				
			BitmapFactory.Options options  =  new  BitmapFactory.Options();
			options.inPreferredConfig  =  Bitmap.Config.ARGB_8888;
			Bitmap b = BitmapFactory.decodeFile(mContext.getFilesDir() + "/custom", options);
			try {
				tmp = new PImage(b);
				// The refresh preference is cleared once the custom bitmap has been wrapped.
				Prefs.putBoolean("refresh", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// If no custom file exists, the choice falls back to background 1, is saved to
			// preferences, and 1.jpg is loaded.
			bg = 1;
			Prefs.putInt("bg", 1);
			tmp = loadImage(bg+".jpg");
		}
		
		try {
		if(para) {
			// resize(0, h) keeps the aspect ratio; for example, width 1440 gives a target height
			// of height+960.
			if(tmp.height != height+width*320*3/1440.0f) {
				tmp.resize(0, height+round(width*320*3/1440.0f));
			}
		}
		else {
			if(tmp.height != height) {
				tmp.resize(0, height);
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		bg_img = tmp;
	}
	
	public void onResume() {
        super.onResume();
        // The dot scale is width/360, so a 1440-pixel-wide screen gives 4.
        size = width*4/1440.0f;
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        Sensor asensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorManager.registerListener(this, gsensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, asensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, msensor, SensorManager.SENSOR_DELAY_GAME);
    }

	public void onPause() {
        super.onPause();
        // The sensors registered in onResume are given back while the preview is paused.
        sensorManager.unregisterListener(this);
    }
}
