/*
 * Stand-in for Processing for Android's PFragment, which no registry serves here: a support-library
 * Fragment that shows a sketch in a view filling the fragment and draws it at its frame rate.
 */
package processing.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import processing.core.PApplet;

public class PFragment extends Fragment {
    private PApplet sketch;
    private Bitmap last;
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            last = sketch.handleDraw();
            view.invalidate();
            handler.postDelayed(this, Math.round(1000 / sketch.frameRate));
        }
    };

    public void setSketch(PApplet sketch) {
        this.sketch = sketch;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not laid out yet: the sketch takes the size of the screen it fills.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        sketch.initSurface(getActivity(), metrics.widthPixels, metrics.heightPixels);
        view = new View(getActivity()) {
            @Override
            protected void onDraw(Canvas canvas) {
                if (last != null) {
                    canvas.drawBitmap(last, 0, 0, null);
                }
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return sketch.surfaceTouchEvent(event);
            }
        };
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        sketch.onResume();
        handler.post(frame);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(frame);
        sketch.onPause();
        super.onPause();
    }
}
