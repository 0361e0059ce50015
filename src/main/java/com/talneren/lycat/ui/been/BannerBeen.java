/*
 * Adapts an int value to the XBanner BaseBannerInfo interface so the int can be shown as a banner
 * item.
 */
package com.talneren.lycat.ui.been;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

public class BannerBeen implements BaseBannerInfo {
    public int res;
    public BannerBeen(int res){
        this.res=res;
    }

    @Override
    public Integer getXBannerUrl() {
        return res;
    }

    @Override
    public String getXBannerTitle() {
        // Returns null, so the banner item carries no title text.
        return null;
    }
}
