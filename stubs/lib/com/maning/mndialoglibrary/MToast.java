// Stand-in for the MNProgressHUD library (not served): shows a short Android toast with the text,
// drawn with the colours, corners, stroke, padding and gravity of its MToastConfig.
package com.maning.mndialoglibrary;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.maning.mndialoglibrary.config.MToastConfig;

public class MToast {

    public static Toast makeTextShort(Context context, CharSequence text, MToastConfig config) {
        float dp = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(config.backgroundColor);
        bg.setCornerRadius(config.backgroundCornerRadius * dp);
        bg.setStroke(Math.round(config.backgroundStrokeWidth * dp), config.backgroundStrokeColor);
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(config.textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        tv.setBackground(bg);
        tv.setPadding(Math.round(config.paddingLeft * dp), Math.round(config.paddingTop * dp),
                Math.round(config.paddingRight * dp), Math.round(config.paddingBottom * dp));
        // makeText keeps the text on the toast itself; the styled view is what is shown.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(tv);
        if (config.gravity == MToastConfig.MToastGravity.CENTRE) toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }
}
