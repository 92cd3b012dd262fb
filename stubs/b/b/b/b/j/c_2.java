// Stands in for Play Services Vision's Frame (com.google.android.gms.vision.Frame).
package b.b.b.b.j;

import android.graphics.Bitmap;

public class c_2 {
    // either a bitmap or NV21 bytes of width x height
    public final Bitmap bitmap;
    public final byte[] data;
    public final int width, height;

    c_2(Bitmap bitmap, byte[] data, int width, int height) {
        this.bitmap = bitmap;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    // Builder
    public static class a_2 {
        private Bitmap bitmap;

        // setBitmap
        public a_2 b(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        // build
        public c_2 a() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data");
            }
            return new c_2(bitmap, null, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
