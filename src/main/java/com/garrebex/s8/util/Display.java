/*
 * Converts dp to pixels by the screen density: 10 dp at density 2 gives 20 px.
 */
package com.garrebex.s8.util;

import android.content.Context;

public class Display {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
