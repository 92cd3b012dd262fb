// Stands in for the colour picker's ColorPickerClickListener (com.flask.colorpicker.builder).
package b.a.a.k;

import android.content.DialogInterface;

public interface a_2 {
    // onClick
    void a(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
