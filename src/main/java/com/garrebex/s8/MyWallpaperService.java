/*
 * Supplies Processing's wallpaper framework with a new Sketch whose mContext is set to this
 * service.
 */
package com.garrebex.s8;

import processing.android.PWallpaper;
import processing.core.PApplet;

public class MyWallpaperService extends PWallpaper {
  @Override
  public PApplet createSketch() {
    Sketch sketch = new Sketch();
    sketch.mContext = this;
    return sketch;
  }
}
