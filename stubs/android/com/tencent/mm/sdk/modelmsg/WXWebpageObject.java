/** Stand-in for the WeChat SDK's WXWebpageObject: a web page link to share (stubs/, not the real SDK). */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
