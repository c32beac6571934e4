/*
 * Queues each model on one background thread, so models are sent one at a time in the order
 * addEvent was called. The user info and server URL are captured when the model is queued, not
 * when it is sent. A tracking model is sent as a bodyless request to the URL it carries, any other
 * model as a JSON POST built from its map.
 */
package com.elbelor.sdk;

import com.elbelor.sdk.event.CustomTrackingModel;
import com.elbelor.sdk.event.DataModel;
import com.elbelor.sdk.util.VPLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends models off the main thread, in the order given: an event as JSON to the event server, a
 * {@link CustomTrackingModel} as a GET of its own URL.
 */
public final class EventQueue {

    private static final String TAG = "EventQueue";
    private static final String DEFAULT_SERVER_URL = "https://event.elbelor.example/event";

    private static final EventQueue instance = new EventQueue();

    /**
     * A single thread keeps sends in call order and off the caller's thread.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile String serverUrl = DEFAULT_SERVER_URL;

    public static EventQueue getInstance() {
        return instance;
    }

    private EventQueue() {
    }

    /**
     * Points the queue at another event server.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void addEvent(final DataModel model, final String description) {
        // Copied now, so later user changes or a new server URL affect only later events, not ones
        // already queued.
        final UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());
        final String url = serverUrl;
        sender.execute(new SafeRunnable() {
            @Override
            protected void runInternal() {
                try {
                    if (model instanceof CustomTrackingModel) {
                        // Tracking models go to their own URL with no body, which sends a plain
                        // GET.
                        send(new URL((String) model.toMap(userInfo).get(CustomTrackingModel.TRACKING_URL_KEY)), null);
                    } else {
                        send(new URL(url), new JSONObject(model.toMap(userInfo)).toString());
                    }
                    VPLog.v(TAG, "sent " + description);
                } catch (IOException e) {
                    VPLog.d(TAG, "failed to send " + description + ": " + e);
                }
            }
        });
    }

    private static void send(URL url, String jsonBody) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            if (jsonBody != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonBody.getBytes("UTF-8"));
                out.close();
            }
            // Asking for the response code makes the request go out and waits for the server's
            // reply; the reply's body is not read.
            connection.getResponseCode();
        } finally {
            // Runs even when sending fails, so the connection is always released.
            connection.disconnect();
        }
    }
}
