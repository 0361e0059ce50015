// Stand-in for the MNProgressHUD library (not served): one small progress dialog (a spinning
// ProgressBar) shown over the given activity until dismissProgress() closes it.
package com.maning.mndialoglibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.maning.mndialoglibrary.config.MDialogConfig;

public class MProgressDialog {
    private static Dialog sDialog;
    private static Activity sActivity;

    public static void showProgress(Context context, MDialogConfig config) {
        dismissProgress();
        Activity activity = findActivity(context);
        // A dialog needs an activity window; without a live one nothing is shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ProgressBar bar = new ProgressBar(activity);
        int pad = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        dialog.setContentView(bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.cancelable);
        dialog.show();
        sDialog = dialog;
        sActivity = activity;
    }

    public static void dismissProgress() {
        Dialog dialog = sDialog;
        Activity activity = sActivity;
        sDialog = null;
        sActivity = null;
        // A dialog whose activity is destroyed has lost its window already.
        if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) dialog.dismiss();
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
