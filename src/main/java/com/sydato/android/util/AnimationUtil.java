/*
 * Runs a one-shot animation that moves a view along a float property (such as TRANSLATION_X) while
 * rotating it to tiltDegrees. Both parts run together over the same duration.
 */
package com.sydato.android.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

public class AnimationUtil {

    /**
     * Moves the view by distance along property while it tilts to tiltDegrees.
     */
    public static void translateWithTilt(View view, Property<View, Float> property, float distance, int durationMs, float tiltDegrees) {
        AnimatorSet set = new AnimatorSet();
        // With one value each ObjectAnimator goes from the view's current value to that end value,
        // so distance is a target and not an offset.
        set.playTogether(ObjectAnimator.ofFloat(view, property, distance),
                ObjectAnimator.ofFloat(view, View.ROTATION, tiltDegrees));
        set.setDuration(durationMs);
        set.start();
    }
}
