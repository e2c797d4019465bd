/*
 * Stand-in for the colour-picker dialog library's callback, which no registry serves here.
 */
package com.pes.androidmaterialcolorpickerdialog;

public interface ColorPickerCallback {
    void onColorChosen(int color);
}
