/*
 * Stand-in for Processing for Android's PImage, which no registry serves here: an image held as an
 * android.graphics.Bitmap, with only the members this project calls.
 */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
    public int width;
    public int height;
    Bitmap bitmap;

    /** A null bitmap throws, as there is no image to wrap. */
    public PImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    /** Scales the image; a size of 0 keeps the aspect ratio. */
    public void resize(int w, int h) {
        if (w == 0) {
            w = Math.round(width * h / (float) height);
        } else if (h == 0) {
            h = Math.round(height * w / (float) width);
        }
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        width = w;
        height = h;
    }
}
