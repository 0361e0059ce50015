/*
 * Shows and hides a loading dialog through MProgressDialog's static calls, so each show should be
 * paired with a later dismass.
 */
package util;

import android.app.Activity;
import android.content.Context;

import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;

public class ProgrssUtil {

    private static Activity mActivity;


    private static int mGraceTime = 500;


    /**
     * 总块菊 展示
     */
    public static void show(Context activity) {
        // isCancelable(true) lets the user cancel the dialog, so callers cannot rely on it staying
        // visible until dismass.
        MProgressDialog.showProgress(activity, new MDialogConfig.Builder().isCancelable(true).build());
    }

    public static void show(Context activity, int graceTimeOn) {

    }


    /**
     * 取消菊花显示
     */
    public static void dismass() {
        MProgressDialog.dismissProgress();
    }
}
