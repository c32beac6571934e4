/*
 * Forwards push-service events other than messages to one process-wide listener, dropping them
 * while none is set.
 */
package com.elbelor.sdk.push;

/**
 * Tells the app what the push services report besides messages.
 */
public final class PushManager {

    public interface PushListener {
        void onDeletedMessages();

        void onSendError();
    }

    private static volatile PushListener listener;

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static void callOnDeletedMessages() {
        // Reading the volatile field once into a local keeps a concurrent setListener(null) from
        // landing between the null check and the call.
        final PushListener current = listener;
        if (current != null) {
            current.onDeletedMessages();
        }
    }

    public static void callOnSendError() {
        final PushListener current = listener;
        if (current != null) {
            current.onSendError();
        }
    }
}
