/*
 * An AppCompatButton that adds nothing. Its only constructor takes XML attributes, so it is
 * created from layouts.
 */
package com.sydato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button.
 */
public class ComponentButton extends AppCompatButton {

    public ComponentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
