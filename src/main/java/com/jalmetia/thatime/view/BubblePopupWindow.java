/*
 * A white-backed, focusable PopupWindow. setBubbleView gives it its content, and show places it
 * against an anchor view.
 */
package com.jalmetia.thatime.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 气泡弹出框
 */
public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setFocusable(true);
    }

    public void setBubbleView(View view) {
        setContentView(view);
    }

    /**
     * 在anchor旁显示，gravity为Gravity.BOTTOM时显示在其下方，offset为水平偏移
     */
    public void show(View anchor, int gravity, int offset) {
        if (gravity == Gravity.BOTTOM) {
            showAsDropDown(anchor, offset, 0);
        } else {
            // Any gravity other than BOTTOM moves the popup up by the anchor's height, so it
            // starts at the anchor's top edge instead of below the anchor.
            showAsDropDown(anchor, offset, -anchor.getHeight());
        }
    }
}
