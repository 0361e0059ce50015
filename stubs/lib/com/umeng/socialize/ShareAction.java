// Stand-in for the Umeng share SDK (not served): there is no share service on this device, so share()
// tells its listener so (onStart, then onError) and never reports a share as done.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        Exception e = new IllegalStateException("No share service here: the " + mPlatform
                + " app is not installed on this device, nothing was shared");
        Log.w("ShareAction", e.getMessage());
        if (mListener == null) return;
        mListener.onStart(mPlatform);
        mListener.onError(mPlatform, e);
    }
}
