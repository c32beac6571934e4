/*
 * Builds one ad from a VAST Ad element: the sequence and id come from the Ad element, everything
 * else from its InLine or Wrapper child, including metadata, impression URLs, error URI,
 * creatives, survey or ad tag URI, pricing and the elbelor extension. Creatives are grouped into a
 * list of sets, each set holding consecutive creatives with the same sequence. The extension
 * yields custom Tracking objects keyed by event and a flat string map of its other children's text
 * and attributes. Equality uses the id attribute alone.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elbelor.sdk.ad.Impression;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VideoAd {
    @NonNull
    public String id;

    /**
     * From the Ad element's sequence attribute; 0 when missing or not an integer.
     */
    public int sequence;

    public boolean isWrapper;

    public String advertiserName;
    public String adSystemVersion;
    public String adSystemName;
    public String adTitle;
    public String adDescription;

    public Tracking impressionTracking;
    public Tracking viewableImpressionTracking;

    public String errorUri;
    public List<Set<Creative>> creativeList;
    public String surveyUri;
    public String adTagUri;
    public String pricingModel;
    public String pricingCurrency;

    /**
     * Built from the elbelor extension's CustomTracking entries; at most one Tracking per event.
     */
    public Map<Tracking.Event, Tracking> customTrackings;

    /**
     * Holds the flattened extension values, keyed by element name or "name/attribute".
     */
    public Map<String, String> extensionAttributes;

    // wrapper
    @Nullable
    public List<VideoAd> wrapperEntries;

    /**
     * node must be an Ad element; when it has neither an InLine nor a Wrapper child, the lookup
     * yields null and the name check throws a NullPointerException.
     */
    public VideoAd(Node node, XPath xpath) throws ParserConfigurationException,
            IOException, SAXException, XPathExpressionException, Impression.ImpressionParseException {
        id = xpath.evaluate("@id", node);

        // the sequence attribute belongs to the Ad element itself
        Node adNode = node;
        // With both children present, the first one in document order is used.
        node = (Node) xpath.evaluate("InLine|Wrapper", node, XPathConstants.NODE);
        isWrapper = "Wrapper".equals(node.getNodeName());

        try {
            // A missing attribute evaluates to "" and parseInt throws, so both a missing value and
            // sequence="abc" give 0.
            sequence = Integer.parseInt(xpath.evaluate("@sequence", adNode));
        } catch (NumberFormatException e) {
            sequence = 0;
        }
        advertiserName = xpath.evaluate("Advertiser", node);
        adSystemVersion = xpath.evaluate("AdSystem/@version", node);
        adSystemName = xpath.evaluate("AdSystem", node);
        adTitle = xpath.evaluate("AdTitle", node);
        adDescription = xpath.evaluate("Description", node);

        String strImpressionUrl = xpath.evaluate("Impression", node);
        String strImpressionId = xpath.evaluate("Impression/@id", node);

        // Trimming strips whitespace around the URL text, so a URL placed on its own indented line
        // still gives a clean value.
        if (strImpressionUrl != null) {
            strImpressionUrl = strImpressionUrl.trim();
        }

        String strViewableImpressionUrl = xpath.evaluate("ViewableImpression/Viewable", node);
        String strViewableImpressionId = xpath.evaluate("ViewableImpression/Viewable/@id", node);

        if (strViewableImpressionUrl != null) {
            strViewableImpressionUrl = strViewableImpressionUrl.trim();
        }

        // When the trimmed URL is empty the field stays null, and sendTrackingEvent then sends
        // nothing for that event.
        if (StringUtils.isNotEmpty(strImpressionUrl)) {
            impressionTracking = new Tracking(Tracking.Event.Impression, strImpressionId, strImpressionUrl);
        }

        if (StringUtils.isNotEmpty(strViewableImpressionUrl)) {
            viewableImpressionTracking = new Tracking(Tracking.Event.ViewableImpression, strViewableImpressionId, strViewableImpressionUrl);
        }

        errorUri = xpath.evaluate("Error", node);

        ArrayList<Creative> tmpCreativeList = new ArrayList<>();

        // A single creative with sequence 0 or below makes all creatives keep document order; only
        // when every sequence is positive are they sorted ascending.
        boolean keepDocumentOrder = false;
        NodeList nodeset = (NodeList) xpath.evaluate("Creatives/Creative", node, XPathConstants.NODESET);
        for (int i = 0; i < nodeset.getLength(); i++) {
            Node currentNode = nodeset.item(i);
            Creative c = new Creative(currentNode, xpath);
            tmpCreativeList.add(c);
            if (c.sequence <= 0) {
                keepDocumentOrder = true;
            }
        }

        if (!keepDocumentOrder) {
            Collections.sort(tmpCreativeList, new Comparator<Creative>() {
                @Override
                public int compare(Creative o1, Creative o2) {
                    if (o1.sequence < o2.sequence) {
                        return -1;
                    } else if (o1.sequence > o2.sequence) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
        }

        // Only the previous set is compared, so equal sequences that are not adjacent land in
        // separate sets: sorted sequences 1, 1, 2 give [{a, b}, {c}], while document order 0, 0,
        // 1, 0 gives [{a, b}, {c}, {d}].
        creativeList = new ArrayList<>();

        for (Creative creative : tmpCreativeList) {
            Set<Creative> creativeSet;

            if (creativeList.isEmpty()) {
                creativeSet = new HashSet<>();
                creativeList.add(creativeSet);
            } else {
                creativeSet = creativeList.get(creativeList.size() - 1);
                // Each set holds one sequence value, so any member's sequence stands for the whole
                // set.
                if (!creativeSet.isEmpty() && creativeSet.iterator().next().sequence != creative.sequence) {
                    creativeSet = new HashSet<>();
                    creativeList.add(creativeSet);
                }
            }
            creativeSet.add(creative);
        }

        // Survey is read only for InLine and VASTAdTagURI only for Wrapper; the other field stays
        // null.
        if (!isWrapper) {
            surveyUri = xpath.evaluate("Survey", node);
        } else {
            adTagUri = xpath.evaluate("VASTAdTagURI", node);
        }

        pricingModel = xpath.evaluate("Pricing/@model", node);
        pricingCurrency = xpath.evaluate("Pricing/@currency", node);

        customTrackings = new HashMap<>();

        nodeset = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/CustomTracking/Tracking", node,
                XPathConstants.NODESET);
        for (int i = 0; i < nodeset.getLength(); i++) {
            // Tracking throws for unknown events, which are dropped without failing the VAST. A
            // later Tracking with the same event replaces an earlier one.
            try {
                Tracking tracking = new Tracking(nodeset.item(i), xpath);
                // Events that parse without throwing but come out as Unknown are also left out, so
                // the map holds only recognised events.
                if (tracking.event != Tracking.Event.Unknown) {
                    customTrackings.put(tracking.event, tracking);
                }
            } catch (Impression.ImpressionParseException e) {
                // unknown tracking events are skipped
            }
        }

        extensionAttributes = new HashMap<>();

        // Other elbelor extension children are flattened: <Foo bar="x">y</Foo> gives Foo=y and
        // Foo/bar=x. Repeated names overwrite earlier entries.
        nodeset = (NodeList) xpath.evaluate("Extensions/Extension[@type='elbelor']/*", node,
                XPathConstants.NODESET);
        if (nodeset != null) {
            for (int i = 0; i < nodeset.getLength(); i++) {
                Node objNode = nodeset.item(i);
                // CustomTracking was read into customTrackings above, so it is skipped here; the
                // name match ignores case.
                if (StringUtils.isSameIgnoreCase(objNode.getNodeName(), "CustomTracking")) {
                    continue;
                }

                // getTextContent joins the text of all descendants, so a nested element stores the
                // concatenated text under the outer name.
                if (StringUtils.isNotEmpty(objNode.getTextContent())) {
                    extensionAttributes.put(objNode.getNodeName(), objNode.getTextContent());
                }

                if (objNode.getAttributes() != null && objNode.getAttributes().getLength() > 0) {
                    int attrLength = objNode.getAttributes().getLength();
                    for (int j = 0; j < attrLength; j++) {
                        Node attrNode = objNode.getAttributes().item(j);
                        String key = objNode.getNodeName() + "/" + attrNode.getNodeName();
                        extensionAttributes.put(key, attrNode.getNodeValue());
                    }
                }
            }
        }
    }

    /**
     * Two ads without an id attribute both hold "" and so compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (! (o instanceof VideoAd))
            return false;

        VideoAd videoAd = (VideoAd) o;
        return id.equals(videoAd.id);
    }
}
