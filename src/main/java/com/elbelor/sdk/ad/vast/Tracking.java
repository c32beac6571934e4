/*
 * Represents one tracking URL bound to a playback or impression event. The XML constructor maps
 * the event attribute to an Event constant, trims the URL, reads an offset only for progress
 * events, and throws for unrecognized events so that callers can skip them. The second constructor
 * builds a tracking directly from known values, leaving offset null.
 */
package com.elbelor.sdk.ad.vast;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;

public class Tracking {

    public Event event;
    public String trackingId;
    public String trackingUri;

    public String offset;

    public boolean isRequested;

    @SuppressWarnings("unused")
    public enum Event {
        CreativeView("creativeView"),
        Start("start"),
        FirstQuartile("firstQuartile"),
        Midpoint("midpoint"),
        ThirdQuartile("thirdQuartile"),
        Complete("complete"),
        Mute("mute"),
        Unmute("unmute"),
        Pause("pause"),
        Rewind("rewind"),
        Resume("resume"),
        Fullscreen("fullscreen"),
        Expand("expand"),
        Collapse("collapse"),
        AcceptInvitation("acceptInvitation"),
        Close("close"),
        Progress("progress"),

        Impression("impression"),
        ViewableImpression("viewable_impression"),

        Unknown("unknown");

        private String value;

        Event(String value) {
            this.value = value;
        }

        /**
         * Matching is exact and case-sensitive, so "Start" or "first_quartile" resolve to Unknown,
         * as does a null argument.
         */
        public static Event fromValue(String v) {
            for (Event e : Event.values()) {
                if (e.value.equals(v)) {
                    return e;
                }
            }
            return Unknown;
        }
    }

    public Tracking(Node node, XPath xpath) throws XPathExpressionException, Impression.ImpressionParseException {
        String eventString = xpath.evaluate("@event", node);
        event = Event.fromValue(eventString);

        trackingUri = node.getTextContent();
        if (StringUtils.isNotEmpty(trackingUri)) {
            trackingUri = trackingUri.trim();
        }

        // offset stays null for every other event, so only progress trackings carry it.
        if (event == Event.Progress) {
            offset = xpath.evaluate("@offset", node);
        }

        // The throw comes after the fields are set; an event attribute that is literally "unknown"
        // also lands here.
        if (event == Event.Unknown) {
            throw new Impression.ImpressionParseException("ImpressionParseException", new Throwable("Unexpected Tracking Type (" + eventString + ")"));
        }
    }

    public Tracking(Event event, String trackingId, String trackingUrl) {
        this.event = event;
        this.trackingId = trackingId;
        this.trackingUri = trackingUrl;
    }

    /**
     * True for exactly seven events: Impression, ViewableImpression, Start, the three quartiles
     * and Complete; every other event, such as Pause or Progress, returns false.
     */
    public boolean isMultipleRequestUnavailable() {
        return event.equals(Event.Impression) || event.equals(Event.ViewableImpression)
                || event.equals(Event.Start) || event.equals(Event.FirstQuartile) || event.equals(Event.Midpoint) || event.equals(Event.ThirdQuartile) || event.equals(Event.Complete);
    }
}
