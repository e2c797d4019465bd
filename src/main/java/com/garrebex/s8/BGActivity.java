/*
 * Lists the numbered JPEG assets as tappable images, in order of their numbers, and adds a text
 * row at the end that opens the system content picker for an image. Tapping an image stores its
 * number. A picked image is copied over filesDir/custom and stored as number 0. Both paths end in
 * choose, which writes "bg" and a fresh "bg_time" through Prefs and closes the activity, so Prefs
 * must already be built when either tap happens.
 */
package com.garrebex.s8;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the user choose the background: one of the numbered images N.jpg in assets, or an image of
 * their own, copied to filesDir/custom (background 0).
 */
public class BGActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks, so only the picker's own result is handled.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy give this activity's views the default
        // typeface set up at application start.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bg);
        LinearLayout list = (LinearLayout) findViewById(R.id.list);

        ArrayList<Integer> numbers = new ArrayList<>();
        try {
            // list("") lists the top level of assets. A name such as "12.jpg" matches and yields
            // 12 once its four-character ".jpg" is cut off, while "a.jpg" or "3.png" are skipped.
            // If listing throws, no images are added and only the custom row is shown.
            for (String name : getAssets().list("")) {
                if (name.matches("\\d+\\.jpg")) {
                    numbers.add(Integer.parseInt(name.substring(0, name.length() - 4)));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Sorting the numbers as integers puts 10.jpg after 2.jpg, where a string sort would put
        // it first.
        Collections.sort(numbers);
        for (final int n : numbers) {
            ImageView image = new ImageView(this);
            // If the asset can't be opened, the ImageView is still added and clickable but stays
            // blank.
            try (InputStream in = getAssets().open(n + ".jpg")) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
            image.setAdjustViewBounds(true);
            // Each pass of the loop has its own final n, so each listener passes the number of its
            // own image.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(n);
                }
            });
            // Each image row is full width and 400 px high.
            list.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, 400);
        }

        // The custom row is added after all the images, so it is always the last child of the
        // list.
        TextView custom = new TextView(this);
        custom.setText(R.string.custom_image);
        custom.setTextColor(0xFFFFFFFF);
        custom.setPadding(0, 32, 0, 32);
        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, PICK_IMAGE);
            }
        });
        list.addView(custom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, or a result without a URI, returns here with nothing written and the activity
        // left open.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The sketches read background 0 from this file.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getFilesDir() + "/custom")) {
            // The image is copied in 8 KB chunks. FileOutputStream truncates, so any earlier
            // custom image is replaced.
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here keeps choose from running, so the stored background number stays as
            // it was.
            return;
        }
        choose(0);
    }

    /**
     * Stores the choice with a new "bg_time" stamp, which is what makes the sketches reload their
     * background, and goes back to the settings.
     */
    void choose(int bg) {
        // The millisecond stamp differs from the one stored before, even when the same number is
        // chosen again.
        Prefs.putInt("bg", bg);
        Prefs.putLong("bg_time", System.currentTimeMillis());
        finish();
    }
}
