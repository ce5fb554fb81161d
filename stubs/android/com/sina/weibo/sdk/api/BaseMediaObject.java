/** Stand-in for the Weibo SDK's media object base: the type of WeiboMultiMessage.mediaObject (stubs/, not the real SDK). */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
