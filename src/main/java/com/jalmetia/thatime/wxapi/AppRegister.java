/*
 * Broadcast receiver that, whenever it receives a broadcast, creates a WeChat API handle from the
 * SDK factory and registers the app's ID with WeChat.
 */
package com.jalmetia.thatime.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信注册
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }
}
