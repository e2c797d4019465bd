/*
 * Stand-in for Processing for Android's PWallpaper, which no registry serves here: a
 * WallpaperService whose engine draws the sketch from createSketch() on its surface.
 */
package processing.android;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import processing.core.PApplet;

public class PWallpaper extends WallpaperService {
    public PApplet createSketch() {
        return new PApplet();
    }

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    public class WallpaperEngine extends Engine {
        private PApplet sketch;
        private SurfaceHolder holder;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable frame = new Runnable() {
            @Override
            public void run() {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawBitmap(sketch.handleDraw(), 0, 0, null);
                    holder.unlockCanvasAndPost(canvas);
                }
                handler.postDelayed(this, Math.round(1000 / sketch.frameRate));
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            sketch = createSketch();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            super.onSurfaceChanged(surfaceHolder, format, width, height);
            holder = surfaceHolder;
            sketch.initSurface(PWallpaper.this, width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                sketch.onResume();
                handler.post(frame);
            } else {
                handler.removeCallbacks(frame);
                sketch.onPause();
            }
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            sketch.surfaceTouchEvent(event);
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(frame);
            sketch.onDestroy();
            super.onDestroy();
        }
    }
}
