/*
 * Receives FCM messages, copies their string data into a Bundle and hands it to
 * ElbeLor.treatPushMessage. Deletion and send-error callbacks go to PushManager without their
 * details.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbelor.sdk.ElbeLor;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Being static, it can be called with any Context, not only from this service. It returns
     * whatever treatPushMessage reports.
     */
    public static boolean onFcmMessageReceived(Context context, RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();

        final Bundle b = new Bundle();
        // Each data entry becomes a String extra under the same key, so empty data gives an empty
        // Bundle.
        for (String key : data.keySet()) {
            b.putString(key, data.get(key));
        }

        return ElbeLor.treatPushMessage(context, b);
    }

    @WorkerThread
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The handling result is dropped here.
        onFcmMessageReceived(getApplicationContext(), remoteMessage);
    }

    @WorkerThread
    @Override
    public void onMessageSent(String msgId) {
    }

    @WorkerThread
    @Override
    public void onDeletedMessages() {
        PushManager.callOnDeletedMessages();
    }

    @WorkerThread
    @Override
    public void onSendError(String msgId, Exception exception) {
        PushManager.callOnSendError();
    }

}
