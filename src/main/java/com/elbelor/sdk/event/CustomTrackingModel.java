/*
 * Stores a tracking URL and, when toMap is called, fills its {name} placeholders with values set
 * through putTemplateValue. The result is a map with the single key TRACKING_URL_KEY. Placeholder
 * names may use letters, digits and underscores, and each value is inserted through its toString.
 */
package com.elbelor.sdk.event;

import com.elbelor.sdk.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomTrackingModel extends DataModel {

    public static final String TRACKING_URL_KEY = "customUrl";
    
    private String trackingUrl;
    /**
     * Holds the placeholder values. Putting the same key again replaces the earlier value.
     */
    private Map<String, Object> templateMap = new HashMap<>();

    public CustomTrackingModel(String url) {
        this.trackingUrl = url;
    }

    /**
     * Returns this so that several values can be set in one chained call.
     */
    public CustomTrackingModel putTemplateValue(String key, Object value) {
        templateMap.put(key, value);
        return this;
    }

    @Override
    public HashMap<String, Object> toMap(UserInfo userInfo) {
        HashMap<String, Object> requiredValueMap = new HashMap<>();

        // With no values set, the URL is returned as given, so any placeholders in it stay
        // literal.
        if (templateMap.isEmpty()) {
            requiredValueMap.put(TRACKING_URL_KEY, trackingUrl);
        } else {
            StringBuilder urlStrBuilder = new StringBuilder();
            String regex = "\\{([_a-zA-Z0-9]+)\\}";
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(trackingUrl);
            
            int currentIndex = 0;
            // Copies the text before each match and then that placeholder's value. Example:
            // "/p/{id}/{x}" with id=7 and no x gives "/p/7/", because a missing or null value
            // drops its placeholder.
            while (m.find()) {
                urlStrBuilder.append(trackingUrl.substring(currentIndex, m.start()));
                String key = m.group(1);
                Object value = templateMap.get(key);
                if (value != null) {
                    if (value instanceof String) {
                        urlStrBuilder.append((String) value);
                    } else {
                        // non String Object
                        urlStrBuilder.append(value.toString());
                    }
                }
                currentIndex = m.end();
            }
            // Adds the text after the last placeholder, or the whole URL if nothing matched.
            urlStrBuilder.append(trackingUrl.substring(currentIndex, trackingUrl.length()));
            requiredValueMap.put(TRACKING_URL_KEY, urlStrBuilder.toString());
            
        }

        return requiredValueMap;
    }

}
