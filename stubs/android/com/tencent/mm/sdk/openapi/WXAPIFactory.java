/**
 * Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI that plays WeChat on this device
 * (stubs/, not the real SDK). Every request succeeds: the answer is posted to the main looper as
 * an intent to the app's own .wxapi.WXEntryActivity. Sign-in always gives the same code,
 * "wx-stand-in-user". Logs under the tag "IWXAPI".
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    /**
     * checkSignature is ignored, and the app id is only kept and logged. No WeChat install or
     * signature is checked, so registerApp always returns true and sendReq succeeds for any
     * non-null request.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    private static final class StandInWXAPI implements IWXAPI {
        private static final String TAG = "IWXAPI";
        private static final String AUTH_CODE = "wx-stand-in-user";
        private static final String EXTRA_TYPE = "wx_stand_in.type";
        private static final String EXTRA_ERR_CODE = "wx_stand_in.errCode";
        private static final String EXTRA_TRANSACTION = "wx_stand_in.transaction";
        private static final String EXTRA_CODE = "wx_stand_in.code";
        private static final String EXTRA_STATE = "wx_stand_in.state";

        private final Context context;
        private String appId;

        StandInWXAPI(Context context, String appId) {
            Context app = context.getApplicationContext();
            this.context = app != null ? app : context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            Log.i(TAG, "registerApp appId=" + appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                Log.i(TAG, "sendReq req=null");
                return false;
            }
            final Intent answer = new Intent();
            String packageName = context.getPackageName();
            // The answer goes to WXEntryActivity in the calling app's own package rather than to
            // WeChat. That activity must exist there, or startActivity throws when the posted
            // runnable runs on the main looper.
            answer.setClassName(packageName, packageName + ".wxapi.WXEntryActivity");
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            answer.putExtra(EXTRA_TYPE, req.getType());
            answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction
                        + " scope=" + auth.scope + " state=" + auth.state);
                answer.putExtra(EXTRA_CODE, AUTH_CODE);
                answer.putExtra(EXTRA_STATE, auth.state);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                WXMediaMessage msg = share.message;
                WXMediaMessage.IMediaObject media = msg == null ? null : msg.mediaObject;
                String webpageUrl = media instanceof WXWebpageObject ? ((WXWebpageObject) media).webpageUrl : null;
                boolean image = media instanceof WXImageObject && ((WXImageObject) media).bitmap != null;
                Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction
                        + " scene=" + share.scene
                        + " title=" + (msg == null ? null : msg.title)
                        + " description=" + (msg == null ? null : msg.description)
                        + " webpageUrl=" + webpageUrl
                        + " image=" + image
                        + " thumb=" + (msg != null && msg.thumbData != null));
            } else {
                Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(answer);
                }
            });
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE) || handler == null) {
                return false;
            }
            int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            Log.i(TAG, "handleIntent type=" + type + " errCode=" + resp.errCode + " transaction=" + resp.transaction);
            handler.onResp(resp);
            return true;
        }
    }
}
