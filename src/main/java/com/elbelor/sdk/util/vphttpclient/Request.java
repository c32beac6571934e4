/*
 * Builds URL-encoded query strings from a map of parameters.
 */
package com.elbelor.sdk.util.vphttpclient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class Request {

    /**
     * Joins the entries as a URL-encoded query, "key=value&key=value". Null values are left out.
     */
    public static String generateParamString(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // The '&' goes before each pair after the first one written, so skipped nulls leave no
            // stray separator.
            if (builder.length() > 0) {
                builder.append('&');
            }
            try {
                // Keys and values are encoded as UTF-8, where a space becomes '+': {"a b": 1}
                // gives "a+b=1"; pairs follow the map's iteration order.
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            } catch (UnsupportedEncodingException ignored) {}
        }
        return builder.toString();
    }
}
