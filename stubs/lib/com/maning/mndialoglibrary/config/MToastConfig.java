// Stand-in for the MNProgressHUD library (not served): look of an MToast. Sizes are in dp, text in sp.
package com.maning.mndialoglibrary.config;

import android.graphics.Color;

public class MToastConfig {
    public enum MToastGravity { CENTRE, BOTTOM }

    public MToastGravity gravity = MToastGravity.BOTTOM;
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.DKGRAY;
    public float backgroundCornerRadius;
    public int backgroundStrokeColor = Color.TRANSPARENT;
    public float backgroundStrokeWidth;
    public float textSize = 14;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public static class Builder {
        private final MToastConfig mConfig = new MToastConfig();

        public Builder setGravity(MToastGravity gravity) {
            mConfig.gravity = gravity;
            return this;
        }

        public Builder setTextColor(int color) {
            mConfig.textColor = color;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mConfig.backgroundColor = color;
            return this;
        }

        public Builder setBackgroundCornerRadius(float radius) {
            mConfig.backgroundCornerRadius = radius;
            return this;
        }

        public Builder setBackgroundStrokeColor(int color) {
            mConfig.backgroundStrokeColor = color;
            return this;
        }

        public Builder setBackgroundStrokeWidth(float width) {
            mConfig.backgroundStrokeWidth = width;
            return this;
        }

        public Builder setTextSize(float size) {
            mConfig.textSize = size;
            return this;
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            mConfig.paddingLeft = left;
            mConfig.paddingTop = top;
            mConfig.paddingRight = right;
            mConfig.paddingBottom = bottom;
            return this;
        }

        public MToastConfig build() {
            return mConfig;
        }
    }
}
