/** Stand-in for the WeChat SDK's BaseReq: the common base of requests sent to WeChat (stubs/, not the real SDK). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
