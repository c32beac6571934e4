/*
 * Acts as the SDK's process-wide entry point: a single instance holds the app's interstitial
 * listener and the inner core, while static state holds the application context and the user info
 * map. The user setters write into that map under its own lock, and the event methods build a
 * model and queue it, where the map is copied at that moment. init must be called before anything
 * that reads getContext, which stays null until then. treatPushMessage needs no init, as it works
 * only from the context passed to it.
 */
package com.elbelor.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.StringUtils;

import java.util.List;

/**
 * Entry point of the SDK. The app calls {@link #init(Context)} once, then sets its listener and
 * user info and tracks events.
 */
public final class ElbeLor {

    /**
     * Keys under which the setters below store user details in the shared UserInfo map.
     */
    public static final String KEY_USER_INFO_USER_ID = "userId";
    public static final String KEY_USER_INFO_ACCOUNT_TYPE = "accountType";
    public static final String KEY_USER_INFO_LEVEL = "level";
    public static final String KEY_USER_INFO_SERVER_ID = "serverId";
    public static final String KEY_USER_INFO_BIRTHDAY = "birth";
    public static final String KEY_USER_INFO_GENDER = "gender";
    public static final String KEY_USER_INFO_FRIENDS = "friends";

    /**
     * The data key of the SDK's own push message; a push without it belongs to the app.
     */
    public static final String KEY_PUSH_MESSAGE = "vp_message";
    /**
     * Notification channel used for the SDK's pushes on Android 8.0 and later.
     */
    private static final String PUSH_CHANNEL_ID = "elbelor_push";

    private static final ElbeLor instance = new ElbeLor();
    private static final UserInfo userInfo = new UserInfo();
    /**
     * Null until init runs; static so helpers reach it without the instance.
     */
    private static Context context;

    private final ElbeLorCore core = new ElbeLorCore();
    /**
     * Volatile so a listener set on the main thread is seen by the threads that read it through
     * getListener.
     */
    private volatile ElbeLorListener listener;

    /**
     * Listener of the app for interstitials and rewards, called on the main thread.
     */
    public interface ElbeLorListener {
        void onReadyToOpenInterstitial(ElbeLor elbeLor, String placement);

        void onFailedToOpenInterstitial(ElbeLor elbeLor, String placement, String errorMessage);

        void onClosedInterstitial(ElbeLor elbeLor, String placement, String adapterName);

        void onCachedInterstitial(ElbeLor elbeLor, String placement);

        void onFailedToCacheInterstitial(ElbeLor elbeLor, String placement, String errorMessage);

        void onRequestedReward(ElbeLor elbeLor, String placement, List<VPReward> rewards);
    }

    private ElbeLor() {
    }

    /**
     * Starts the SDK with the app's context.
     */
    public static void init(Context appContext) {
        // The application context is kept instead of the passed one, so an activity given here is
        // not held past its life.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static ElbeLor getInstance() {
        return instance;
    }

    public ElbeLorCore getCore() {
        return core;
    }

    public ElbeLorListener getListener() {
        return listener;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    /**
     * The live user info; copy it with {@link UserInfo#copy(UserInfo)} to read it off the main
     * thread.
     */
    public static UserInfo getUserInfo() {
        // Returns the live map itself; writes to it go through putUserInfo, which locks it.
        return userInfo;
    }

    private static void putUserInfo(String key, String value) {
        // Locks the map itself, the same lock UserInfo.copy takes, so a copy never sees a put half
        // done.
        synchronized (userInfo) {
            userInfo.put(key, value);
        }
    }

    public static void setUserId(String userId) {
        putUserInfo(KEY_USER_INFO_USER_ID, userId);
    }

    public static void setUserAccountType(String accountType) {
        putUserInfo(KEY_USER_INFO_ACCOUNT_TYPE, accountType);
    }

    public static void setUserLevel(int level) {
        // Ints are stored as decimal strings, for example level 12 becomes "12".
        putUserInfo(KEY_USER_INFO_LEVEL, String.valueOf(level));
    }

    public static void setUserServerId(String serverId) {
        putUserInfo(KEY_USER_INFO_SERVER_ID, serverId);
    }

    public static void setUserBirth(String birth) {
        putUserInfo(KEY_USER_INFO_BIRTHDAY, birth);
    }

    public static void setUserGender(String gender) {
        putUserInfo(KEY_USER_INFO_GENDER, gender);
    }

    public static void setUserFriends(int friends) {
        putUserInfo(KEY_USER_INFO_FRIENDS, String.valueOf(friends));
    }

    public void trackEvent(String eventCategory, String eventName, String eventLabel, float eventValue) {
        EventModel model = new EventModel()
                .put("eventCategory", eventCategory)
                .put("eventName", eventName)
                .put("eventLabel", eventLabel)
                .put("eventValue", eventValue);
        // The description only labels the queue's log lines for this event.
        EventQueue.getInstance().addEvent(model, "trackEvent(" + eventName + ")");
    }

    public void trackPurchaseEvent(String eventCategory, String eventName, String eventLabel,
                                   float revenueAmount, String currency, String orderId, String productId,
                                   String receipt, String signature) {
        EventModel model = new EventModel()
                .put("eventCategory", eventCategory)
                .put("eventName", eventName)
                .put("eventLabel", eventLabel)
                .put("revenueAmount", revenueAmount)
                .put("currency", currency)
                .put("orderId", orderId)
                .put("productId", productId)
                .put("receipt", receipt)
                .put("signature", signature);
        EventQueue.getInstance().addEvent(model, "trackPurchaseEvent(" + eventName + ")");
    }

    /**
     * Shows the SDK's own push as a notification that opens the app.
     *
     * @return true for the SDK's push; false for any other, which is left to the app
     */
    public static boolean treatPushMessage(Context context, Bundle data) {
        // A null bundle is handled like one without the SDK's key.
        final String message = data == null ? null : data.getString(KEY_PUSH_MESSAGE);
        if (StringUtils.isEmpty(message)) {
            return false;
        }

        final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final CharSequence appName = packageManager.getApplicationLabel(applicationInfo);
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        final Notification.Builder builder;
        // From Android 8.0 a notification needs a channel, so one named after the app is created
        // and the builder is bound to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(PUSH_CHANNEL_ID, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, PUSH_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // An app without its own icon (icon id 0) gets the platform's default app icon, since a
        // notification needs a small icon.
        builder.setSmallIcon(applicationInfo.icon != 0 ? applicationInfo.icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(appName)
                .setContentText(message)
                .setAutoCancel(true);

        final Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        // An app with no launch activity gets a notification that opens nothing when tapped.
        if (launchIntent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE));
        }

        // The id is the clock time cut to an int, so a later push usually gets a new id and shows
        // beside earlier ones instead of replacing them.
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
        return true;
    }
}
