package com.sydato.android.activity;

import android.content.Intent;

/**
 * Receives callbacks of the activity it is registered with.
 */
public abstract class ActivityDelegate {

    /**
     * Returns true when the result was handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * A delegate registered on an ObservableActivity's activityObservable.
     */
    public static class Observer extends ActivityDelegate {
    }
}
