/*
 * A CheckBox subclass that adds only the XML inflation constructor, so it behaves as a plain
 * checkbox.
 */
package com.jalmetia.thatime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 设置页的开关
 */
public class UISwitchButton extends CheckBox {

    public UISwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
