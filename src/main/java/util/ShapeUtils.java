/*
 * Builds a rounded-rectangle ring ShapeDrawable filled with a diagonal linear gradient.
 * createStroke passes createDrawable two fixed colors plus a radius and an inset read from
 * dimension resources. The outer corners use radius. The inner hole sits inset on all four sides,
 * and its corners use radius minus inset, so the ring keeps an even thickness.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.talneren.lycat.R;

public class ShapeUtils {

    /**
     * 创建形状
     *
     * @param colors 形状的颜色。
     * @param radius 形状的圆角。
     * @param inset 形状的内边距。
     * @return ShapeDrawable
     */
    public static ShapeDrawable createDrawable(final int[] colors, float radius, float inset) {
        // RoundRectShape takes eight values: an x and a y radius for each of the four corners.
        final float[] radiusF = {radius, radius, radius, radius, radius, radius, radius, radius};
        // These values act as insets, not coordinates: each side of the inner hole sits inset
        // pixels inside the outer edge.
        final RectF rect = new RectF(inset, inset, inset, inset);
        // The inner corners shrink by the ring width so they stay concentric with the outer ones.
        // For example, radius 48 and inset 6 give an inner radius of 42.
        radius -= inset;
        final float[] radiusF2 = {radius, radius, radius, radius, radius, radius, radius, radius};

        final ShapeDrawable.ShaderFactory sf = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return new LinearGradient(0, 0, width, height,
                        colors, null, Shader.TileMode.CLAMP);
            }
        };
        final RoundRectShape rs = new RoundRectShape(radiusF, rect, radiusF2);
        final ShapeDrawable d = new ShapeDrawable(rs);
        d.setShaderFactory(sf);
        return d;
    }


    /**
     * 创建渐变
     */
    public static ShapeDrawable createStroke(Context context){
        final int[] colors = new int[]{Color.parseColor("#D55CFF"), Color.parseColor("#865CFF")};
        // getDimensionPixelOffset truncates both dimensions to whole pixels before they reach
        // createDrawable.
        return createDrawable(colors, context.getResources().getDimensionPixelOffset(R.dimen.x48), context.getResources().getDimensionPixelOffset(R.dimen.x6));
    }
}
