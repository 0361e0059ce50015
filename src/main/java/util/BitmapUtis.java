/*
 * Decodes a data-URI style image string by Base64-decoding the part after the first comma into a
 * Bitmap. Any failure, such as input without a comma, yields null.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapUtis {
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            byte[] Bytes= Base64.decode(string.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(Bytes, 0, Bytes.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
