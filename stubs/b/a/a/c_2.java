// Stands in for the colour picker's ColorPickerView (com.flask.colorpicker), only its wheel type.
package b.a.a;

public class c_2 {
    // WHEEL_TYPE
    public enum c_3 {
        FLOWER
    }
}
