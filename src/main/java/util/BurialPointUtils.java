/*
 * Logs a Firebase Analytics event carrying the stored user's mobile number and the operate value.
 * The user is looked up through the application context, and when no user is stored the event is
 * silently dropped.
 */
package util;

import android.content.Context;
import android.os.Bundle;

import com.talneren.lycat.ui.LYCatApplication;
import com.talneren.lycat.ui.been.UserBeen;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BurialPointUtils {

    public static void burial_point(Context context,String event,String operate){
        Bundle bundle = new Bundle();
        UserBeen user= UsersManager.getInstance().getUserInfo(LYCatApplication.Companion.getContext());
        if (user==null){
            return;
        }
        bundle.putString("phone",user.mobile);
        bundle.putString("operate",operate);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
