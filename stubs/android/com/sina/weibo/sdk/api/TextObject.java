/** Stand-in for the Weibo SDK's TextObject: the text of a Weibo post (stubs/, not the real SDK). */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
