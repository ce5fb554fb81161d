/** Stand-in for the QQ SDK's IUiListener: receives the outcome of a QQ call (stubs/, not the real SDK). */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
