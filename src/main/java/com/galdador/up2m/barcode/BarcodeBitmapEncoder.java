/*
 * Turns text into a colored barcode bitmap with ZXing. encodeBitmap picks a target size from the
 * screen, appends the check digit for EAN-8 and EAN-13 input, pads ITF input to an even length and
 * encodes with no quiet-zone margin. Data Matrix symbols are forced square, encoded at a fixed
 * 1080 size, enlarged by whole-pixel blocks and framed by addBorder with a background-colored
 * border. Other formats are painted one bitmap pixel per matrix cell. An encoding failure yields
 * null.
 */
package com.galdador.up2m.barcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class BarcodeBitmapEncoder {

    /*
     * Add Border Offset to the bitmap
     */
    public static Bitmap addBorder(Bitmap bmp, int borderWidth, int borderColor) {
        // The result is the source grown by borderWidth on each side; a 1080 square with a border
        // of 10 becomes 1100 by 1100.
        int bmpWithBorderWidth = bmp.getWidth() + (borderWidth * 2);
        int bmpWithBorderHeight = bmp.getHeight() + (borderWidth * 2);
        Bitmap bmpWithBorder = Bitmap.createBitmap(bmpWithBorderWidth, bmpWithBorderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpWithBorder);

        Paint paint = new Paint();
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setAntiAlias(true);

        // A stroke is centered on the rectangle edge, so insetting by half the width makes a
        // borderWidth-wide stroke cover the outer band. With a width of 10, the edge sits 5 pixels
        // in and the stroke spans pixels 0 to 10.
        Rect rectangle = new Rect(borderWidth / 2, borderWidth / 2, canvas.getWidth() - (borderWidth / 2), canvas.getHeight() - (borderWidth / 2));
        canvas.drawRect(rectangle, paint);

        // The source is drawn at the border offset and then recycled, so callers must not use the
        // bitmap they passed in afterwards.
        canvas.drawBitmap(bmp, borderWidth, borderWidth, null);
        bmp.recycle();
        return bmpWithBorder;
    }

    /*
     * Add Checksum code to EAN_13
     */
    public static String addEan13Checksum(String contents) {
        // Digits at even zero-based positions weigh 1 and digits at odd positions weigh 3; the
        // check digit brings the total to a multiple of ten. For 123456789012, the even positions
        // sum to 26 and the odd ones to 22, times 3 is 66, for a total of 92. The check digit is
        // (10 - 2) % 10 = 8, giving 1234567890128. The outer modulo turns a total already
        // divisible by ten into 0 rather than 10. Every character must be a digit, or parseInt
        // throws.
        int even = 0;
        int odd = 0;
        for (int i = 0; i < contents.length(); i++) {
            if (i % 2 != 0) {
                odd += Integer.parseInt("" + contents.charAt(i));
            } else {
                even += Integer.parseInt("" + contents.charAt(i));
            }
        }
        odd *= 3;
        int checkSum = (10 - ((odd + even) % 10)) % 10;
        return contents + checkSum;
    }

    /*
     * Add Checksum code to EAN_8
     */
    public static String addEan8Checksum(String contents) {
        // Only input shorter than eight characters is summed. This branch reads indexes 0 to 6, so
        // it needs seven digits: positions 0, 2, 4 and 6 weigh 3 and positions 1, 3 and 5 weigh 1.
        // For 1234567, (1+3+5+7)*3 = 48 plus 2+4+6 = 12 gives 60, and (10 - 0) % 10 = 0, so the
        // result is 12345670. Input of eight or more characters leaves sum at 0, so a 0 is
        // appended.
        int n = contents.length();
        int[] A = new int[n];
        int sum_odd = 0;
        int sum_even = 0;
        int sum = 0;

        /*Check For length */
        if (n < 8) {
            for (int i = 0; i < n; i++) {
                A[i] = Integer.parseInt(contents.substring(i, i + 1));
            }
            sum_odd = A[0] + A[2] + A[4] + A[6];
            sum_even = A[1] + A[3] + A[5];
            sum = (sum_odd * 3) + sum_even;
            sum = (10 - (sum % 10)) % 10;
        }

        return contents + sum;
    }

    /*
     * Set Size of Bitmap
     */
    private static int getQrSize(Activity activity) {
        // The side is seven eighths of the shorter screen side, capped at 512. A 1080 by 2340
        // screen gives min(945, 512) = 512, and a 480-wide one gives 420. Without a window
        // manager, the cap itself is used.
        WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (manager == null) {
            return 16 * 32;
        }
        Display display = manager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return Math.min(Math.min(size.x, size.y) * 7 / 8, 16 * 32);
    }

    /*
     * Pad with zeros if the length is odd
     */
    private static String padItfLength(BarcodeFormat format, String contents) {
        // ITF encodes digits in pairs, so an odd count gets a leading zero: 12345 becomes 012345.
        if (format == BarcodeFormat.ITF) {
            int length = contents.length();
            if (length % 2 != 0) {
                contents = "0" + contents;
            }
        }
        return contents;
    }

    /*
     * Encode Bitmap
     */
    public Bitmap encodeBitmap(String data, BarcodeFormat format, Activity activity, int barcodeColor, int backgroundColor) {
        // The size is computed before the null checks, so the activity must be non-null even when
        // the call then returns null.
        int size = getQrSize(activity);

        if (format == null) {
            return null;
        }

        if (data == null) {
            return null;
        }

        String contents = data;

        // Only EAN-8 and EAN-13 get a checksum, appended before ITF padding, so their input is
        // expected without its check digit.
        if (format.equals(BarcodeFormat.EAN_8)) {
            contents = addEan8Checksum(contents);
        }

        if (format.equals(BarcodeFormat.EAN_13)) {
            contents = addEan13Checksum(contents);
        }

        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 0 asks ZXing for no quiet zone. Data Matrix output gets a 10-pixel
        // background border afterwards instead; other formats get none.
        hints.put(EncodeHintType.MARGIN, 0);

        if (format == BarcodeFormat.DATA_MATRIX) {
            hints.put(EncodeHintType.DATA_MATRIX_SHAPE, com.google.zxing.datamatrix.encoder.SymbolShapeHint.FORCE_SQUARE);
            // Data Matrix ignores the screen-based size and always uses 18 * 60 = 1080.
            size = 18 * 60;
        }

        contents = padItfLength(format, contents);
        try {
            BitMatrix result = new MultiFormatWriter().encode(contents, format, size, size, hints);

            int width = result.getWidth();
            int height = result.getHeight();
            int scale = Math.max(width, height);

            // aSize scales the larger matrix side up to size, and mWidth and mHeight are the
            // whole-pixel block each cell gets. If a Data Matrix came back 24 by 24, aSize is 45,
            // width and height become 1080, and each cell is painted as a 45 by 45 block. A matrix
            // already 1080 wide gives blocks of 1.
            float aSize = (float) size / (float) scale;
            width = (int) ((float) width * aSize);
            height = (int) ((float) height * aSize);

            int mWidth = width / result.getWidth();
            int mHeight = height / result.getHeight();

            if (format == BarcodeFormat.DATA_MATRIX) {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                for (int i = 0; i < result.getWidth(); i++) {
                    for (int j = 0; j < result.getHeight(); j++) {
                        int color;
                        if (result.get(i, j)) {
                            color = barcodeColor;
                        } else {
                            color = backgroundColor;
                        }

                        for (int k = 0; k < mWidth; k++) {
                            for (int l = 0; l < mHeight; l++) {
                                bitmap.setPixel((i * mWidth) + k, (j * mHeight) + l, color);
                            }
                        }
                    }

                }
                Bitmap finalBitmap = addBorder(bitmap, 10, backgroundColor);
                return finalBitmap;


            } else {

                // Outside Data Matrix, each matrix cell maps to exactly one pixel, so the bitmap
                // takes the matrix's own dimensions.
                Bitmap bitmap = Bitmap.createBitmap(result.getWidth(), result.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

                for (int y = 0; y < result.getHeight(); y++) {
                    for (int x = 0; x < result.getWidth(); x++) {
                        int color;
                        if (result.get(x, y)) {
                            color = barcodeColor;
                        } else {
                            color = backgroundColor;
                        }

                        bitmap.setPixel(x, y, color);
                    }
                }
                return bitmap;
            }
        } catch (IllegalArgumentException | WriterException e) {
            e.printStackTrace();
        }

        // Reached only after a caught IllegalArgumentException or WriterException, such as content
        // the chosen format cannot encode.
        return null;
    }


}
