/** Stand-in for the ShapeLoadingDialog library's loading dialog: a plain Dialog showing one line of text (stubs/, not the real library). */
package com.mingle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

public class ShapeLoadingDialog extends Dialog {
    private final TextView textView;

    public ShapeLoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        textView = new TextView(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        setContentView(textView);
    }

    public void setLoadingText(CharSequence text) {
        textView.setText(text);
    }
}
