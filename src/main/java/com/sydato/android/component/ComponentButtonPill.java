package com.sydato.android.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A rounded button that floats over a list.
 */
public class ComponentButtonPill extends ComponentButton {

    public ComponentButtonPill(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
