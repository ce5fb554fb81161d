/** Stand-in for the Weibo SDK's WeiboMultiMessage: a Weibo post of text, image and media (stubs/, not the real SDK). */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
