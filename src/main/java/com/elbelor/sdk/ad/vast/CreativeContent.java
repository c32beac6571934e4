/*
 * Holds what linear and other creative parts share: ad parameters, click-through and
 * click-tracking URLs, and parsed tracking events. The constructor reads these from child elements
 * of the node it is given; subclasses pass their element's parent and fill the click lists
 * themselves. Static helpers turn VAST time and percentage strings into integers, and
 * getCreativeAdId reads the owning Creative through the weak reference its creator sets after
 * construction.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CreativeContent {

    /**
     * Compiled lazily on the first call of parseDuration or parsePercent and reused by every later
     * call.
     */
    private static Pattern durationPattern;
    private static Pattern percentPattern;

    public String adParameters;

    @NonNull
    protected ArrayList<String> clickThroughs;
    @NonNull
    protected ArrayList<String> clickTrackings;
    @NonNull
    protected ArrayList<Tracking> trackings;

    public WeakReference<Creative> creativeWeakReference;

    public CreativeContent(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        adParameters = xpath.evaluate("*/AdParameters", node);

        clickThroughs = new ArrayList<>();
        clickTrackings = new ArrayList<>();
        trackings = new ArrayList<>();

        // Any child element's TrackingEvents list counts, not just one named child.
        NodeList trackingEvents = (NodeList) xpath.evaluate("*/TrackingEvents/Tracking", node, XPathConstants.NODESET);
        for (int j = 0; j < trackingEvents.getLength(); j++) {
            Node trackingEvent = trackingEvents.item(j);

            // Tracking throws for event names it does not know, so those entries are left out and
            // the rest still load.
            try {
                trackings.add(new Tracking(trackingEvent, xpath));
            } catch (Impression.ImpressionParseException e) {
                // unknown tracking events are skipped
            }
        }
    }

    /**
     * Builds a fresh list on each call, in document order; LinearAd removes progress and quartile
     * entries from trackings, so asking it for those events returns an empty list.
     */
    @NonNull
    public List<Tracking> getTrackingEvents(Tracking.Event event) {
        List<Tracking> eventTrackings = new ArrayList<>();
        for (Tracking tracking : trackings) {
            if (event.equals(tracking.event)) {
                eventTrackings.add(tracking);
            }
        }

        return eventTrackings;
    }

    /**
     * Returns milliseconds: "01:02:03.500" gives 3600000 + 120000 + 3000 + 500 = 3723500. Anything
     * else, such as "1:02:03", a fraction of other than three digits, or an empty string, returns
     * 0.
     */
    public static int parseDuration(String duration) {
        if (durationPattern == null) {
            durationPattern = Pattern.compile("^(\\d{2}):(\\d{2}):(\\d{2})(?:\\.(\\d{3}))?$");  // hh:mm:ss(.sss)
        }

        Matcher m = durationPattern.matcher(duration);
        if (m.find()) {
            return Integer.parseInt(m.group(1), 10) * 60 * 60 * 1000
                    + Integer.parseInt(m.group(2), 10) * 60 * 1000
                    + Integer.parseInt(m.group(3), 10) * 1000
                    + (StringUtils.isNotEmpty(m.group(4)) ? Integer.parseInt(m.group(4), 10) : 0);
        }

        return 0;
    }

    /**
     * "25%" gives 25; "12.5%", "25" or an empty string give 0.
     */
    public static int parsePercent(String percent) {
        if (percentPattern == null) {
            percentPattern = Pattern.compile("^(\\d+)%$");  // nn%
        }

        Matcher m = percentPattern.matcher(percent);
        if (m.find()) {
            return Integer.parseInt(m.group(1), 10);
        }

        return 0;
    }

    /**
     * Null when no weak reference was set or the creative has been garbage-collected.
     */
    public String getCreativeAdId() {
        final Creative creative = creativeWeakReference != null ? creativeWeakReference.get() : null;
        if (creative != null) {
            return creative.adId;
        }
        return null;
    }
}
