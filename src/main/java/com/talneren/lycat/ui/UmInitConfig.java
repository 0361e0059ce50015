/*
 * Sets up the Umeng SDK with an app key, the "Umeng" channel, the phone device type and a message
 * secret. It then registers share credentials and a file-provider authority for WeChat and QQ.
 * Finally it turns off Umeng's crash capture, enables process events and selects automatic page
 * collection. Callers run UMinit once with a Context.
 */
package com.talneren.lycat.ui;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmInitConfig {
    private static final String TAG = LYCatApplication.class.getName();
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    private Handler handler;

    /**
     * 初始化
     */
    public void UMinit(Context context) {
        //友盟初始化
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        //各个平台的配置，建议放在全局Application或者程序入口
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");

        PlatformConfig.setWXFileProvider("com.lycat.fileprovider");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setQQFileProvider("com.lycat.fileprovider");

        // Passing false means uncaught exceptions are not collected by the analytics SDK.
        MobclickAgent.setCatchUncaughtExceptions(false);
        UMConfigure.setProcessEvent(true);
        // AUTO mode records page views without manual start and end calls for each page.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

}
