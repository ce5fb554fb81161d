/** Stand-in for the WeChat SDK's BaseResp: the common base of responses from WeChat (stubs/, not the real SDK). */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    /** The transaction of the request this answers. */
    public String transaction;

    public abstract int getType();
}
