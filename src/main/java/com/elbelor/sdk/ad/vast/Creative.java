/*
 * Builds one creative from its element: identifiers, sequence, an optional linear part, and lists
 * of non-linear and companion parts. Each child object is built from its own sub-element and then
 * given a weak reference back to this creative, which CreativeContent.getCreativeAdId follows to
 * read adId without keeping the creative alive. Both lists are always created, empty when no
 * matching elements exist, while linearAd stays null when there is no Linear child.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Creative {


    public String id;
    public String adId;
    public int sequence;

    @Nullable
    public LinearAd linearAd;
    @NonNull
    public ArrayList<NonLinearAd> nonLinearAds;
    @NonNull
    public ArrayList<CompanionAd> companionAds;

    public Creative(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        id = xpath.evaluate("@id", node);
        // Looking the attributes up as nodes tells an absent attribute from an empty one, so an
        // adId attribute that is present but empty still wins over AdID and UniversalAdId.
        Node adIdAttribute = (Node) xpath.evaluate("@adId", node, XPathConstants.NODE);
        Node legacyAdIdAttribute = (Node) xpath.evaluate("@AdID", node, XPathConstants.NODE);
        if (adIdAttribute != null) {
            adId = adIdAttribute.getTextContent();
        } else if (legacyAdIdAttribute != null) {
            adId = legacyAdIdAttribute.getTextContent();
        } else {
            adId = xpath.evaluate("UniversalAdId", node);
        }
        // sequence is 0 when the attribute is absent or not an integer.
        try {
            sequence = Integer.parseInt(xpath.evaluate("@sequence", node));
        } catch (NumberFormatException e) {
            sequence = 0;
        }

        // Only the first Linear child in document order is used.
        Node linearElement = (Node) xpath.evaluate("Linear", node, XPathConstants.NODE);
        if (linearElement != null) {
            linearAd = new LinearAd(linearElement, xpath);
            // Set after construction, so the LinearAd constructor itself cannot reach its
            // creative.
            linearAd.creativeWeakReference = new WeakReference<>(this);
        }

        nonLinearAds = new ArrayList<>();
        NodeList nonLinearElements = (NodeList) xpath.evaluate("NonLinearAds/NonLinear", node, XPathConstants.NODESET);
        for (int j = 0; j < nonLinearElements.getLength(); j++) {
            Node nonLinearElement = nonLinearElements.item(j);

            NonLinearAd nonLinearAd = new NonLinearAd(nonLinearElement, xpath);
            nonLinearAd.creativeWeakReference = new WeakReference<>(this);
            nonLinearAds.add(nonLinearAd);
        }

        companionAds = new ArrayList<>();
        NodeList companionElements = (NodeList) xpath.evaluate("CompanionAds/Companion", node, XPathConstants.NODESET);
        for (int j = 0; j < companionElements.getLength(); j++) {
            Node companionElement = companionElements.item(j);

            CompanionAd companionAd = new CompanionAd(companionElement, xpath);
            companionAd.creativeWeakReference = new WeakReference<>(this);
            companionAds.add(companionAd);
        }
    }

    /**
     * Equality depends on id alone, so two creatives with the same id but different content
     * compare equal; id comes from evaluate and is an empty string when the attribute is missing.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Creative) {
            Creative creative = (Creative) o;
            return id.equals(creative.id);
        }
        return false;
    }
}
