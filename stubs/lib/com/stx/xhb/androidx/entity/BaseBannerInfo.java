// Stand-in for the XBanner library (not served): the model interface a banner item implements.
package com.stx.xhb.androidx.entity;

public interface BaseBannerInfo {
    Object getXBannerUrl();

    String getXBannerTitle();
}
