/*
 * Receives GCM messages and passes their data Bundle directly to ElbeLor.treatPushMessage,
 * ignoring the sender. Deletion and send-error callbacks go to PushManager without their details.
 */
package com.elbelor.sdk.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.elbelor.sdk.ElbeLor;

public class GcmMessagingService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        ElbeLor.treatPushMessage(getApplicationContext(), data);
    }

    @Override
    public void onMessageSent(String msgId) {
    }

    @Override
    public void onDeletedMessages() {
        PushManager.callOnDeletedMessages();
    }

    @Override
    public void onSendError(String msgId, String error) {
        PushManager.callOnSendError();
    }

}
