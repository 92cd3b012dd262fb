// Stands in for Play Services Vision's Barcode under its minified name (b.b.b.b.j.e.a_2).
package b.b.b.b.j.e;

public class a_2 extends com.google.android.gms.vision.barcode.Barcode {
}
