/** Stand-in for the Weibo SDK's IWeiboShareAPI: the app's handle for posting to Weibo, made by WeiboShareSDK (stubs/, not the real SDK). */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    /** May be called from any thread. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
