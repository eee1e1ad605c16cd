package com.sydato.android.core.messaging;

/**
 * Told when something it shows has changed and should be loaded again.
 */
public interface MessageListener {
    void onMessage();
}
