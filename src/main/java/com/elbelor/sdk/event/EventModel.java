package com.elbelor.sdk.event;

import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.UserInfo;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.DateTimeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event for the event server: its own values over the values common to every event.
 */
public class EventModel extends DataModel {

    private final HashMap<String, Object> values = new HashMap<>();

    /**
     * Sets a value of the event; a null value is left out.
     */
    public EventModel put(String key, Object value) {
        if (value != null) {
            values.put(key, value);
        }
        return this;
    }

    /**
     * The app version, device ids and time, then the user info when given, then the event's own
     * values.
     */
    @Override
    public HashMap<String, Object> toMap(UserInfo userInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("appVersion", AppInfo.getApplicationVersion());
        map.put("ifa", IdentifierManager.getInstance().getIfa());
        map.put("deviceId", IdentifierManager.getInstance().acquireDeviceId());
        map.put("timestamp", DateTimeUtils.getCurrentTimestamp());
        if (userInfo != null) {
            map.putAll(userInfo);
        }
        map.putAll(values);
        return map;
    }

    public JSONObject toJsonEvent(UserInfo userInfo) throws JSONException {
        return new JSONObject(toMap(userInfo));
    }
}
