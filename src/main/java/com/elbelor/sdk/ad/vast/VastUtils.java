/*
 * Sends VAST tracking pings and opens click-through links. Every ping follows one path: the URL is
 * wrapped in a CustomTrackingModel, setTemplates fills its template values (all event parameters,
 * a URL-encoded timestamp and the play time in whole seconds), and the model is queued on the
 * shared EventQueue with a descriptive label. The sendTrackingEvent overloads turn a VideoAd or
 * CreativeContent plus an event into Tracking objects and pass each to the single-Tracking
 * overload, which flags it as requested to limit repeat pings.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;

import com.elbelor.sdk.EventQueue;
import com.elbelor.sdk.event.CustomTrackingModel;
import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.DateTimeUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.UrlUtils;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class VastUtils {
    /**
     * Checked before each addEvent call; models are built and templated either way.
     */
    private static final boolean SEND_TRACKING = true;

    /**
     * Click trackings are queued first, even when there is no click-through URL, in which case
     * false is returned; otherwise only the first click-through is opened. Null content sends
     * nothing and returns false.
     */
    public static boolean openClickThrough(Context context, CreativeContent content, int playTime) {
        if (content == null) {
            return false;
        }

        for (String eventTrackingUrl : content.clickTrackings) {
            CustomTrackingModel eventModel = new CustomTrackingModel(eventTrackingUrl);
            setTemplates(eventModel, playTime);
            if (SEND_TRACKING) {
                EventQueue.getInstance().addEvent(eventModel, "clickTracking(" + eventTrackingUrl + ")");
            }
        }

        if (content.clickThroughs.isEmpty()) {
            return false;
        }

        UrlUtils.openUrls(context, content.clickThroughs.get(0), null);
        return true;
    }

    /**
     * Sends url as a plain tracking ping with play time 0, so vpCurrentPlayTime becomes 0.
     */
    public static void sendCustomClick(Context context, LinearAd ad, String url) {
        sendTracking(context, url, 0);
    }

    /**
     * Impression and ViewableImpression use the ad's own fields; any other event is looked up in
     * customTrackings, which holds only events from the elbelor extension, and a missing entry
     * yields null, which the overload below drops.
     */
    public static void sendTrackingEvent(Context context, VideoAd ad, Tracking.Event event, int playTime) {
        if (ad == null) {
            return;
        }

        Tracking tracking;
        if (event.equals(Tracking.Event.Impression)) {
            tracking = ad.impressionTracking;
        } else if (event.equals(Tracking.Event.ViewableImpression)) {
            tracking = ad.viewableImpressionTracking;
        } else {
            tracking = ad.customTrackings.get(event);
        }

        sendTrackingEvent(context, tracking, playTime);
    }

    public static void sendTrackingEvent(Context context, CreativeContent content, Tracking.Event event, int playTime) {
        if (content == null) {
            return;
        }

        // Every Tracking the content lists for the event is sent, each subject to the repeat check
        // below.
        for (Tracking tracking : content.getTrackingEvents(event)) {
            sendTrackingEvent(context, tracking, playTime);
        }
    }

    public static void sendTrackingEvent(Context context, Tracking tracking, int playTime) {
        if (tracking == null || StringUtils.isEmpty(tracking.trackingUri)) {
            return;
        }

        // The flag is set before queuing, so the first call on a Tracking with a URI always
        // queues; later calls queue again only while isMultipleRequestUnavailable() is false.
        if (tracking.isRequested && tracking.isMultipleRequestUnavailable()) {
            return;
        } else {
            tracking.isRequested = true;
        }

        CustomTrackingModel eventModel = new CustomTrackingModel(tracking.trackingUri);
        setTemplates(eventModel, playTime);
        if (SEND_TRACKING) {
            EventQueue.getInstance().addEvent(eventModel, "eventTracking(" + tracking.event.toString() + ", " + tracking.trackingUri + ")");
        }
    }

    /**
     * Nothing records that this URL was sent, so repeated calls queue repeated pings.
     */
    public static void sendTracking(Context context, String trackingUrl, int playTime) {
        if (StringUtils.isNotEmpty(trackingUrl)) {
            CustomTrackingModel eventModel = new CustomTrackingModel(trackingUrl);
            setTemplates(eventModel, playTime);
            if (SEND_TRACKING) {
                EventQueue.getInstance().addEvent(eventModel, "eventTracking(" + trackingUrl + ")");
            }
        }
    }

    public static void sendTrackingError(Context context, String errorUri, int playTime, int errorCode) {
        if (StringUtils.isNotEmpty(errorUri)) {
            sendTracking(context, errorUri + "&reason=" + errorCode, playTime);
        }
    }

    /**
     * Integer division turns milliseconds into whole seconds, so 4999 ms gives 4; if encoding the
     * timestamp fails, that one value is simply left unset.
     */
    private static void setTemplates(final CustomTrackingModel eventModel, int playTimeInMillis) {
        eventModel.putTemplateValue("vpAllParameters",
                Request.generateParamString(new EventModel().toMap(null)));

        try {
            eventModel.putTemplateValue("vpEventTimestamp",
                    URLEncoder.encode(DateTimeUtils.getCurrentTimestamp(), "UTF-8"));
        } catch (UnsupportedEncodingException ignored) {}

        eventModel.putTemplateValue("vpCurrentPlayTime", playTimeInMillis / 1000);
    }
}
