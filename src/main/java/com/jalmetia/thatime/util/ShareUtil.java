/*
 * Sends a web-page share (title, summary, link and image) to QQ, Qzone, Weibo or WeChat. Each
 * share goes through a client held in a static field of ThatimeApplication, read at call time, so
 * that client must be set up before any method here runs. The QQ and Qzone methods pass the image
 * string straight to the SDK on the calling thread. The Weibo and WeChat methods first load a 200
 * by 200 thumbnail with Picasso on a new thread and send from that thread. Their overloads differ
 * only in the image source: a string, a File (Weibo only) or a resource id.
 */
package com.jalmetia.thatime.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.jalmetia.thatime.ThatimeApplication;
import com.jalmetia.thatime.listener.BaseUiListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Stateless holder of static helpers; each call builds its own request and nothing is kept between
 * calls.
 */
public class ShareUtil {

    /**
     * Builds a Bundle of the keys the QQ SDK reads and hands it to shareToQQ on the calling
     * thread. The SDK reports the outcome to a new BaseUiListener, and imageUrl is passed on as a
     * string without being loaded here.
     */
    public static void shareQQ(Activity activity, String title, String summary, String targetUrl, String imageUrl){
        Bundle params = new Bundle();
        // Fixed request type sent with every QQ share, whatever the arguments.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putString("imageUrl", imageUrl);
        params.putString("appName", "那时ThatimeYOUR_QQ_APP_ID");
        ThatimeApplication.tencent.shareToQQ(activity, params, new BaseUiListener());
    }

    /**
     * Qzone takes its images as a string list, so the single imageUrl is wrapped in a one-element
     * list; unlike shareQQ, no request type or app name is set.
     */
    public static void shareQZONE(Activity activity, String title, String summary, String targetUrl, String imageUrl){
        Bundle params = new Bundle();
        ArrayList<String> list = new ArrayList<>();
        list.add(imageUrl);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", targetUrl);
        params.putStringArrayList("imageUrl", list);
        ThatimeApplication.tencent.shareToQzone(activity, params, new BaseUiListener());
    }

    /**
     * The text fields are set on the calling thread, while the image load and the send happen on a
     * new thread, so the method returns before the share is sent.
     */
    public static void shareWeiBo(Activity activity, String title, String summary, String targetUrl, String imageUrl){
        // Caps the title at 512 and the summary at 1024 characters: a 600-character title keeps
        // its first 512, and shorter text is left as it is. A null title or summary throws here.
        if (title.length() > 512) title = title.substring(0, 512);
        if (summary.length() > 1024) summary = summary.substring(0, 1024);
        final WebpageObject webpageObject = new WebpageObject();
        // summary is reassigned above, so the anonymous Runnable cannot capture it; this final
        // copy carries the possibly cut summary into the thread.
        final String text = summary;
        webpageObject.title = title;
        webpageObject.actionUrl = targetUrl;
        webpageObject.description = summary;
        // A fresh random UUID on each call, so two shares of the same page get different
        // identifiers.
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.defaultText = "Webpage 默认文案";
        // Picasso's get() loads synchronously, so the load and the send run on a separate thread
        // instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the image is fetched and scaled to a 200 by 200 thumbnail; if
                    // loading fails it throws IOException and nothing after it runs, so no request
                    // is sent.
                    Bitmap bmp = Picasso.with(activity).load(imageUrl).resize(200, 200).get();
                    webpageObject.setThumbImage(bmp);
                    TextObject textObject = new TextObject();
                    textObject.text = text;
                    WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                    weiboMultiMessage.mediaObject = webpageObject;
                    weiboMultiMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The transaction is the current time in milliseconds, so two requests built
                    // in the same millisecond carry the same value.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMultiMessage;
                    ThatimeApplication.weiboAPI.sendRequest(activity, request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Same steps as the string overload, including the 512 and 1024 character caps, but Picasso
     * reads the thumbnail from a File.
     */
    public static void shareWeiBo(Activity activity, String title, String summary, String targetUrl, File imageUrl){
        if (title.length() > 512) title = title.substring(0, 512);
        if (summary.length() > 1024) summary = summary.substring(0, 1024);
        final WebpageObject webpageObject = new WebpageObject();
        final String text = summary;
        webpageObject.title = title;
        webpageObject.actionUrl = targetUrl;
        webpageObject.description = summary;
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.defaultText = "Webpage 默认文案";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = Picasso.with(activity).load(imageUrl).resize(200, 200).get();
                    webpageObject.setThumbImage(bmp);
                    TextObject textObject = new TextObject();
                    textObject.text = text;
                    WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                    weiboMultiMessage.mediaObject = webpageObject;
                    weiboMultiMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMultiMessage;
                    ThatimeApplication.weiboAPI.sendRequest(activity, request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Resource-id overload: title and summary go to Weibo as given, with no length cap, and
     * summary is captured directly because it is never reassigned.
     */
    public static void shareWeiBo(Activity activity, String title, String summary, String targetUrl, int imageUrl){
        final WebpageObject webpageObject = new WebpageObject();
        webpageObject.title = title;
        webpageObject.actionUrl = targetUrl;
        webpageObject.description = summary;
        webpageObject.identify = UUID.randomUUID().toString();
        webpageObject.defaultText = "Webpage 默认文案";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = Picasso.with(activity).load(imageUrl).resize(200, 200).get();
                    webpageObject.setThumbImage(bmp);
                    TextObject textObject = new TextObject();
                    textObject.text = summary;
                    WeiboMultiMessage weiboMultiMessage = new WeiboMultiMessage();
                    weiboMultiMessage.mediaObject = webpageObject;
                    weiboMultiMessage.textObject = textObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMultiMessage;
                    ThatimeApplication.weiboAPI.sendRequest(activity, request);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Shares a web page to WeChat. The link and text are set on the calling thread, and the
     * thumbnail load and the send happen on a new thread, so the call returns before sending.
     */
    public static void shareWechat(Context context, int flag, String title, String summary, String targetUrl, String imageUrl){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Same caps as the Weibo methods: 512 characters for the title and 1024 for the summary.
        if (title.length() > 512) title = title.substring(0, 512);
        if (summary.length() > 1024) summary = summary.substring(0, 1024);
        msg.title = title;
        msg.description = summary;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the thumbnail is loaded and resized to 200 by 200; an
                    // IOException skips the send.
                    Bitmap bmp = Picasso.with(context).load(imageUrl).resize(200, 200).get();
                    msg.setThumbImage(bmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // A flag of 0 sends to a chat session; any other value, such as 1 or -1, posts
                    // to the timeline.
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    ThatimeApplication.wxApi.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resource-id overload of shareWechat: same flow and flag handling, but title and summary are
     * set without the length caps.
     */
    public static void shareWechat(Context context, int flag, String title, String summary, String targetUrl, int imageUrl){
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = summary;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = Picasso.with(context).load(imageUrl).resize(200, 200).get();
                    msg.setThumbImage(bmp);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                    ThatimeApplication.wxApi.sendReq(req);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
