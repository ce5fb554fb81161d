/*
 * Sets up process-wide state in onCreate, which runs before any activity starts, and exposes it
 * through public static fields that activities read and write. That state is the "thatime"
 * preferences, a fresh Member for the session, a Today object, a "Thatime" folder on external
 * storage, and handles for the WeChat, QQ and Weibo SDKs.
 */
package com.jalmetia.thatime;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.jalmetia.thatime.model.Member;
import com.jalmetia.thatime.model.Today;

import org.xutils.x;

import java.io.File;

/**
 * 应用入口：全局的偏好设置、当前用户、第三方SDK
 */
public class ThatimeApplication extends Application {

    /**
     * Private preferences file; BindPhoneActivity stores the "token" key here.
     */
    public static SharedPreferences SHARED;
    /**
     * Empty until a login flow fills it; CalendarActivity reads its token for requests.
     */
    public static Member member;
    public static Today today;
    public static File FILE_THATIME;
    public static IWXAPI wxApi;
    public static Tencent tencent;
    public static IWeiboShareAPI weiboAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SHARED = getSharedPreferences("thatime", Context.MODE_PRIVATE);
        member = new Member();
        today = new Today();
        FILE_THATIME = new File(Environment.getExternalStorageDirectory(), "Thatime");
        // The boolean result of mkdirs is ignored, so a folder that could not be created is not
        // reported here.
        FILE_THATIME.mkdirs();
        // 注册到微信
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // The WeChat API handle is created first and then registered with the same app id, so
        // later WeChat calls use that id.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        // 注册到微博
        weiboAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The Weibo handle is registered right after creation, before any activity can use it.
        weiboAPI.registerApp();
    }
}
