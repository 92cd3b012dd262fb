// Stands in for Play Services Vision's Frame (com.google.android.gms.vision.Frame).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {
    // either a bitmap or NV21 bytes of width x height
    public final Bitmap bitmap;
    public final byte[] data;
    public final int width, height;

    Frame(Bitmap bitmap, byte[] data, int width, int height) {
        this.bitmap = bitmap;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    /**
     * Takes only bitmaps; Vision's builder also takes image data buffers and rotation.
     */
    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Frame build() {
            if (bitmap == null) {
                throw new IllegalStateException("Missing image data");
            }
            return new Frame(bitmap, null, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
