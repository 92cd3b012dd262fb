// Stands in for the colour picker's OnColorSelectedListener (com.flask.colorpicker).
package b.a.a;

public interface e_2 {
    // onColorSelected
    void a(int selectedColor);
}
