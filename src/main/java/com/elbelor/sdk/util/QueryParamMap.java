package com.elbelor.sdk.util;

import android.net.Uri;

import java.util.HashMap;

/**
 * The decoded parameters of a raw query string such as "a=1&b=x%20y".
 */
public class QueryParamMap extends HashMap<String, String> {

    public QueryParamMap(String rawQuery) {
        if (StringUtils.isEmpty(rawQuery)) {
            return;
        }

        for (String pair : rawQuery.split("&")) {
            int index = pair.indexOf('=');
            if (index < 0) {
                put(Uri.decode(pair), "");
            } else {
                put(Uri.decode(pair.substring(0, index)), Uri.decode(pair.substring(index + 1)));
            }
        }
    }

    /**
     * A missing or non-numeric value reads as 0.
     */
    public float getFloat(String key) {
        try {
            return Float.parseFloat(get(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }
}
