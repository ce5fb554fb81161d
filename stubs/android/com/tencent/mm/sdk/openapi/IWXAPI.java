/** Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat, made by WXAPIFactory (stubs/, not the real SDK). */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    /** May be called from any thread; WeChat answers later via the app's .wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Hands the response carried by an intent to WXEntryActivity to handler; false if it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
