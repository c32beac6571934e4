/*
 * Parses a VAST XML document into a list of VideoAd entries sorted by their sequence attribute,
 * and keeps the document's version plus the placement and dimension the caller passes in. Text
 * arrives through a Reader and is turned into a DOM by createDocumentWithReader, with external DTD
 * and entity loading switched off; a caller may instead hand in an already parsed node and its
 * XPath. Both constructors run the shared parse step, which fills adList and throws when no Ad
 * element was found, so a Vast that finishes construction starts with at least one ad.
 */
package com.elbelor.sdk.ad.vast;

import android.support.annotation.NonNull;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Vast {

    /**
     * Value of the root VAST element's version attribute; XPath string evaluation gives an empty
     * string when the attribute is absent.
     */
    public String version;

    public AdDimension adDimension;
    public String placement;

    /**
     * Created empty by each constructor before parse runs; after parse it is sorted ascending by
     * VideoAd.sequence.
     */
    @NonNull
    public ArrayList<VideoAd> adList;

    /**
     * Builds its own XPath and parses the reader into a DOM; parser errors and an empty ad list
     * both propagate as exceptions.
     */
    public Vast(Reader reader, String placement, AdDimension adDimension) throws Exception {
        this.placement = placement;
        this.adDimension = adDimension;
        this.adList = new ArrayList<VideoAd>();
        XPathFactory xpathFactory = XPathFactory.newInstance();
        XPath xpath = xpathFactory.newXPath();
        Document document = createDocumentWithReader(reader);
        parse(document, xpath);
    }

    /**
     * The expressions in parse are relative ("VAST/Ad"), so node must be the parent of the VAST
     * element, such as the Document itself.
     */
    public Vast(Node node, XPath xpath, String placement, AdDimension adDimension) throws Exception {
        this.placement = placement;
        this.adDimension = adDimension;
        this.adList = new ArrayList<VideoAd>();
        parse(node, xpath);
    }

    /**
     * Only the first ad after sorting is checked: it must be a Wrapper and carry a non-empty
     * VASTAdTagURI.
     */
    public boolean hasWrapper() {
        return !adList.isEmpty() && adList.get(0).isWrapper && StringUtils.isNotEmpty(adList.get(0).adTagUri);
    }

    private void parse(Node node, XPath xpath) throws Exception {
        version = xpath.evaluate("VAST/@version", node);

        NodeList nodeset = (NodeList) xpath.evaluate("VAST/Ad", node, XPathConstants.NODESET);

        for (int i = 0; i < nodeset.getLength(); i++) {
            adList.add(new VideoAd(nodeset.item(i), xpath));
        }

        // Collections.sort is stable, so ads with equal sequence keep document order; Ads with
        // sequences 2, missing, 1 end up as missing (0), 1, 2.
        Collections.sort(adList, new Comparator<VideoAd>() {
            @Override
            public int compare(VideoAd lhs, VideoAd rhs) {
                if (lhs.sequence < rhs.sequence) {
                    return -1;
                } else if (lhs.sequence > rhs.sequence) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // Checked after the loop, so a document whose Ad elements all built VideoAds is never
        // rejected here; only a VAST with no Ad children is.
        if (adList.isEmpty()) {
            throw new Exception("Empty Ads");
        }
    }

    /**
     * Equal when both ad lists have the same size and pairwise equal ads, which VideoAd compares
     * by id; version, placement and dimension play no part.
     */
    @Override
    public boolean equals(Object o) {
        if (! (o instanceof Vast))
            return false;

        Vast vast = (Vast) o;
        if (adList.size() != vast.adList.size()) return false;

        for (int i = 0, size = adList.size(); i < size; i++) {
            if (! adList.get(i).equals(vast.adList.get(i)))
                return false;
        }
        return true;
    }

    public static Document createDocumentWithReader(Reader reader) throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        factory.setIgnoringComments(true);
        // With namespaces off, the unprefixed names in the XPath expressions match element names
        // as written in the document.
        factory.setFeature("http://xml.org/sax/features/namespaces", false);
        factory.setFeature("http://xml.org/sax/features/validation", false);

        // Each vendor feature sits in its own try, so a parser that does not recognise one keeps
        // its default for that feature and still tries the rest.
        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
        } catch (Exception ignored) {}

        try {
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (Exception ignored) {}

        // Do not resolve external entities
        try {
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (Exception ignored) {}

        try {
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {}

        DocumentBuilder builder = factory.newDocumentBuilder();
        InputSource is = new InputSource(reader);
        return builder.parse(is);
    }
}
