/** Stand-in for the Lotuseed analytics SDK: page-visit tracking that does nothing (stubs/, not the real SDK). */
package com.lotuseed.android;

import android.content.Context;

public final class Lotuseed {
    private Lotuseed() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
