/*
 * Parses a Linear element into duration, skip offset, media files, click URLs and a mezzanine URL,
 * then drives time-based tracking during playback. The constructor moves progress and quartile
 * trackings out of the inherited trackings list into two lists sorted by threshold: rateTrackings
 * keyed by percent of playback and offsetTrackings keyed by milliseconds. checkVideoPlayingRate
 * takes the current position; each call sends every tracking whose threshold has been reached,
 * removes it from its list and records it in sentTrackings, so a threshold fires once however
 * often it is passed. Complete is sent separately, guarded by completeCalled.
 */
package com.elbelor.sdk.ad.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LinearAd extends CreativeContent {

    public int duration;
    public int skipOffset;

    @NonNull
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    @NonNull
    public ArrayList<String> customClicks = new ArrayList<>();

    @NonNull
    protected ArrayList<Pair<Integer, Tracking>> offsetTrackings = new ArrayList<>();
    @NonNull
    protected ArrayList<Pair<Integer, Tracking>> rateTrackings = new ArrayList<>();
    /**
     * Collects trackings sent from the two threshold lists; the Complete event sent through the
     * separate path is not added here.
     */
    @NonNull
    protected ArrayList<Tracking> sentTrackings = new ArrayList<>();
    @NonNull
    public Set<String> downloadableThroughs = new HashSet<>();
    public String mezzanine;

    private boolean completeCalled;

    /**
     * The parent, the creative element, is what CreativeContent searches for tracking lists, so
     * the tracking under this Linear element is collected there.
     */
    public LinearAd(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        super(node.getParentNode(), xpath);
        // Duration becomes milliseconds; an absent or malformed value gives 0.
        duration = parseDuration(xpath.evaluate("Duration", node));

        // An absent or non-numeric skipOffset attribute leaves skipOffset at 0.
        try {
            skipOffset = Integer.parseInt(xpath.evaluate("@skipOffset", node));
        } catch (NumberFormatException e) {
            skipOffset = 0;
        }

        // Media files keep document order, which getFirstMediaFile relies on.
        NodeList mediaFileElements = (NodeList) xpath.evaluate("MediaFiles/MediaFile", node, XPathConstants.NODESET);
        for (int j = 0; j < mediaFileElements.getLength(); j++) {
            Node mediaFileElement = mediaFileElements.item(j);
            mediaFiles.add(new MediaFile(mediaFileElement, xpath));
        }

        NodeList clickThroughElements = (NodeList) xpath.evaluate("VideoClicks/ClickThrough", node, XPathConstants.NODESET);
        for (int j = 0; j < clickThroughElements.getLength(); j++) {
            Node clickThroughElement = clickThroughElements.item(j);
            String clickThrough = clickThroughElement.getTextContent();
            // Empty click-throughs are dropped; one with type "download" lands in both
            // clickThroughs and downloadableThroughs, and the set drops duplicate URLs.
            if (StringUtils.isNotEmpty(clickThrough)) {
                clickThroughs.add(clickThrough.trim());
                Node typeAttribute = clickThroughElement.getAttributes().getNamedItem("type");
                if (typeAttribute != null && StringUtils.isSame(typeAttribute.getNodeValue(), "download")) {
                    downloadableThroughs.add(clickThrough.trim());
                }
            }
        }

        NodeList clickTrackingElements = (NodeList) xpath.evaluate("VideoClicks/ClickTracking", node, XPathConstants.NODESET);
        for (int j = 0; j < clickTrackingElements.getLength(); j++) {
            Node clickTrackingElement = clickTrackingElements.item(j);
            String clickTracking = clickTrackingElement.getTextContent();
            if (StringUtils.isNotEmpty(clickTracking)) {
                clickTrackings.add(clickTracking.trim());
            }
        }

        NodeList customClickElements = (NodeList) xpath.evaluate("VideoClicks/CustomClick", node, XPathConstants.NODESET);
        for (int j = 0; j < customClickElements.getLength(); j++) {
            Node customClickElement = customClickElements.item(j);
            String customClick = customClickElement.getTextContent();
            if (StringUtils.isNotEmpty(customClick)) {
                customClicks.add(customClick.trim());
            }
        }

        // An absent Mezzanine child gives an empty string.
        mezzanine = xpath.evaluate("Mezzanine", node);
        if (StringUtils.isNotEmpty(mezzanine)) {
            mezzanine = mezzanine.trim();
        }

        // The iterator's remove lets entries leave trackings during the loop without a
        // ConcurrentModificationException.
        for (Iterator<Tracking> iterator = trackings.iterator(); iterator.hasNext(); ) {
            Tracking tracking = iterator.next();
            if (tracking.event.equals(Tracking.Event.Progress)) {
                // A progress offset ending in "%" is a percentage, so "10%" gives rate 10; any
                // other is read as hh:mm:ss(.sss), so "00:00:05" gives offset 5000. A missing
                // offset is an empty string and becomes offset 0, which fires on the first check.
                if (tracking.offset.endsWith("%")) {
                    int rate = parsePercent(tracking.offset);
                    rateTrackings.add(new Pair<>(rate, tracking));
                    iterator.remove();
                } else {
                    int offset = parseDuration(tracking.offset);
                    offsetTrackings.add(new Pair<>(offset, tracking));
                    iterator.remove();
                }
            } else if (tracking.event.equals(Tracking.Event.FirstQuartile)) {
                rateTrackings.add(new Pair<>(25, tracking));
                iterator.remove();
            } else if (tracking.event.equals(Tracking.Event.Midpoint)) {
                rateTrackings.add(new Pair<>(50, tracking));
                iterator.remove();
            } else if (tracking.event.equals(Tracking.Event.ThirdQuartile)) {
                rateTrackings.add(new Pair<>(75, tracking));
                iterator.remove();
            }
        }

        // Ascending order lets checkVideoPlayingRate stop at the first unreached threshold; the
        // sort is stable, so equal thresholds keep document order.
        Collections.sort(offsetTrackings, new Comparator<Pair<Integer, Tracking>>() {
            @Override
            public int compare(Pair<Integer, Tracking> o1, Pair<Integer, Tracking> o2) {
                if (o1.first < o2.first) {
                    return -1;
                } else if (o1.first > o2.first) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        Collections.sort(rateTrackings, new Comparator<Pair<Integer, Tracking>>() {
            @Override
            public int compare(Pair<Integer, Tracking> o1, Pair<Integer, Tracking> o2) {
                if (o1.first < o2.first) {
                    return -1;
                } else if (o1.first > o2.first) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Returns the first media file whose type is video/mp4 ignoring case, and null when none is,
     * even if other media files exist.
     */
    @Nullable
    public MediaFile getFirstMediaFile() {
        for (MediaFile mediaFile : mediaFiles) {
            if (StringUtils.isSameIgnoreCase(mediaFile.type, "video/mp4")) {
                return mediaFile;
            }
        }

        return null;
    }

    /**
     * Position is compared with millisecond offsets, so position and duration are expected in
     * milliseconds. When duration is 0 or less, no rate, offset or complete tracking is sent.
     */
    public void checkVideoPlayingRate(Context context, int position, int duration) {
        if (duration > 0) {
            // Integer percent, rounded down: position 2499 of 10000 gives 24, so the 25 threshold
            // waits until position 2500.
            int rate = position * 100 / duration;
            for (Iterator<Pair<Integer, Tracking>> iterator = rateTrackings.iterator(); iterator.hasNext(); ) {
                Pair<Integer, Tracking> pair = iterator.next();
                // The list is sorted, so the first entry above the current rate means every later
                // one is too.
                if (pair.first <= rate) {
                    VastUtils.sendTrackingEvent(context, pair.second, position);
                    sentTrackings.add(pair.second);
                    iterator.remove();
                } else {
                    break;
                }
            }

            // Offset thresholds are milliseconds, so they are compared with position itself rather
            // than the rate.
            for (Iterator<Pair<Integer, Tracking>> iterator = offsetTrackings.iterator(); iterator.hasNext(); ) {
                Pair<Integer, Tracking> pair = iterator.next();
                if (pair.first <= position) {
                    VastUtils.sendTrackingEvent(context, pair.second, position);
                    sentTrackings.add(pair.second);
                    iterator.remove();
                } else {
                    break;
                }
            }
        }

        // Sent at most once, as soon as position is within 16 of a known duration; with duration
        // 10000 that is position 9984.
        if (!completeCalled && duration > 0 && position >= duration - 16) {
            completeCalled = true;
            VastUtils.sendTrackingEvent(context, this, Tracking.Event.Complete, duration);
        }
    }

    /**
     * One MediaFile child: its attributes and the trimmed URL in its text.
     */
    public static class MediaFile {

        public String id;
        public String type;
        public String delivery;

        public int width;
        public int height;

        public String codec;
        private float minBitrate;
        private float maxBitrate;

        public String src;

        public boolean scalable;
        public boolean maintainAspectRatio;

        public String poster;

        public MediaFile(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
            id = xpath.evaluate("@id", node);
            type = xpath.evaluate("@type", node);
            delivery = xpath.evaluate("@delivery", node);
            // A missing or non-integer width or height leaves the field at its default 0.
            try {
                width = Integer.parseInt(xpath.evaluate("@width", node), 10);
            } catch(NumberFormatException e) {
                // do nothing
            }
            try {
                height = Integer.parseInt(xpath.evaluate("@height", node), 10);
            } catch(NumberFormatException e) {
                // do nothing
            }

            codec = xpath.evaluate("@codec", node);

            src = node.getTextContent();
            if (StringUtils.isNotEmpty(src)) {
                src = src.trim();
            }

            String bitrateString = xpath.evaluate("@bitrate", node);
            String minBitrateString = xpath.evaluate("@minBitrate", node);
            String maxBitrateString = xpath.evaluate("@maxBitrate", node);

            // With no bitrate attribute, minBitrate and maxBitrate are used only when both exist;
            // a lone minBitrate or maxBitrate gives 0 for both. A value that is not a number makes
            // parseFloat throw NumberFormatException out of the constructor.
            if (StringUtils.isEmpty(bitrateString) && StringUtils.isNotEmpty(minBitrateString) && StringUtils.isNotEmpty(maxBitrateString)) {
                minBitrate = Float.parseFloat(minBitrateString);
                maxBitrate = Float.parseFloat(maxBitrateString);
            } else if (StringUtils.isNotEmpty(bitrateString)) {
                minBitrate = Float.parseFloat(bitrateString);
                maxBitrate = Float.parseFloat(bitrateString);
            } else {
                minBitrate = 0;
                maxBitrate = 0;
            }

            // Only the exact string "true" counts; "TRUE" or "1" gives false.
            scalable = "true".equals(xpath.evaluate("@scalable", node));
            maintainAspectRatio = "true".equals(xpath.evaluate("@maintainAspectRatio", node));
            poster = xpath.evaluate("@poster", node);
        }

        /**
         * Midpoint of the range: min 500 and max 1500 give 1000; a single bitrate attribute
         * returns that value.
         */
        public float getBitrate() {
            return (minBitrate + maxBitrate) / 2;
        }

        public float getMinBitrate() {
            return minBitrate;
        }

        public float getMaxBitrate() {
            return maxBitrate;
        }
    }
}
