/*
 * Logs QQ SDK callbacks under the class's simple name: completion and cancel at info level, errors
 * at error level with the UiError message. It takes no other action.
 */
package com.jalmetia.thatime.listener;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享回调
 */
public class BaseUiListener implements IUiListener {

    public static final String TAG = BaseUiListener.class.getSimpleName();

    @Override
    public void onComplete(Object o) {
        Log.i(TAG, "onComplete: " + o);
    }

    @Override
    public void onError(UiError uiError) {
        Log.e(TAG, "onError: " + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.i(TAG, "onCancel");
    }
}
