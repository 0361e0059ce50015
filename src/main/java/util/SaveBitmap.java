package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class SaveBitmap {

    /**
     * Draws the view as it is laid out now into a new bitmap.
     */
    public static Bitmap createBitmapByView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
