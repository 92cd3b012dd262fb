// Stands in for the colour picker's ColorPickerView (com.flask.colorpicker), only its wheel type.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER
    }
}
