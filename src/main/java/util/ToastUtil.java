/*
 * Shows short toasts: either a styled, centered MToast or a platform Toast that is reused when the
 * caller passes one in.
 */
package util;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import com.talneren.lycat.R;
import com.maning.mndialoglibrary.MToast;
import com.maning.mndialoglibrary.config.MToastConfig;

public class ToastUtil {
    static Toast toast;

    /**
     * The Context must provide resources, because the background color is read from
     * R.color.fun_dialog_sub_text_color. The text is white, 15 in size, on that background, with a
     * white 1-pixel stroke, corner radius 10 and padding 20/10.
     */
    public static void showCenterToast(Context context,String content) {
        MToast.makeTextShort(
                context,
                content,
                new MToastConfig.Builder()
                        .setGravity(MToastConfig.MToastGravity.CENTRE)
                        .setTextColor(Color.parseColor("#FFFFFF"))
                        .setBackgroundColor(context.getResources().getColor(R.color.fun_dialog_sub_text_color))
                        .setBackgroundCornerRadius(10)
                        .setBackgroundStrokeColor(Color.WHITE)
                        .setBackgroundStrokeWidth(1)
                        .setTextSize(15)
                        .setPadding(20,10,20,10)
                        .build());
    }

    /**
     * Reassigning the toast parameter does not reach the caller, so when null is passed a new
     * Toast is built on every call. Passing an existing Toast only replaces its text before
     * showing it again.
     */
    public static void showBasicToast(String s, Toast toast, Context context){
        if (toast == null) {
            toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        } else {
            toast.setText(s);
        }
        toast.show();
    }
    /**
     * Follows the same reuse rule as showBasicToast but always shows a fixed network-error
     * message.
     */
    public static void nowifiToast(Toast toast, Context context){
        if (toast == null) {
            toast = Toast.makeText(context, "网络貌似傲娇了的样子，有点异常", Toast.LENGTH_SHORT);
        } else {
            toast.setText("网络貌似傲娇了的样子，有点异常");
        }
        toast.show();
    }
}
