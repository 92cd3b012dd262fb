// Stands in for the colour picker's ColorPickerClickListener (com.flask.colorpicker.builder).
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
