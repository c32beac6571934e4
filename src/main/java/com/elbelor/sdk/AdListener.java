package com.elbelor.sdk;

/**
 * The app's listener for an ad request, called on the main thread.
 */
public interface AdListener {

    void adPrepared(AdContainer adContainer);

    void adNotFound();
}
