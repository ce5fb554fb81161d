/** Stand-in for the Weibo SDK's WebpageObject: a web page link in a Weibo post (stubs/, not the real SDK). */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject extends BaseMediaObject {
    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    public String defaultText;
    /** The thumbnail as PNG bytes, or null. */
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
