// Stand-in for the MNProgressHUD library (not served): options of MProgressDialog.
package com.maning.mndialoglibrary.config;

public class MDialogConfig {
    /** When true, back and a tap outside close the dialog. */
    public boolean cancelable;

    public static class Builder {
        private final MDialogConfig mConfig = new MDialogConfig();

        public Builder isCancelable(boolean cancelable) {
            mConfig.cancelable = cancelable;
            return this;
        }

        public MDialogConfig build() {
            return mConfig;
        }
    }
}
