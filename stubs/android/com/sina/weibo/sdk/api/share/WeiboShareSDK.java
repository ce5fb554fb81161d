/**
 * Stand-in for the Weibo SDK's WeiboShareSDK: makes an IWeiboShareAPI (stubs/, not the real SDK).
 * sendRequest only logs the message and returns true. Logs under the tag "IWeiboShareAPI".
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public final class WeiboShareSDK {
    private WeiboShareSDK() {
    }

    /**
     * The context is ignored and nothing checks that the Weibo app is installed, so registerApp
     * and sendRequest succeed on any device.
     */
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new StandInWeiboShareAPI(appKey);
    }

    private static final class StandInWeiboShareAPI implements IWeiboShareAPI {
        private static final String TAG = "IWeiboShareAPI";

        private final String appKey;

        StandInWeiboShareAPI(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public boolean registerApp() {
            Log.i(TAG, "registerApp appKey=" + appKey);
            return true;
        }

        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            WeiboMultiMessage msg = request == null ? null : request.multiMessage;
            WebpageObject page = msg != null && msg.mediaObject instanceof WebpageObject
                    ? (WebpageObject) msg.mediaObject : null;
            Log.i(TAG, "sendRequest transaction=" + (request == null ? null : request.transaction)
                    + " text=" + (msg == null || msg.textObject == null ? null : msg.textObject.text)
                    + " image=" + (msg != null && msg.imageObject != null && msg.imageObject.bitmap != null)
                    + " title=" + (page == null ? null : page.title)
                    + " actionUrl=" + (page == null ? null : page.actionUrl)
                    + " thumb=" + (page != null && page.thumbData != null));
            return true;
        }
    }
}
