/*
 * Builds one companion creative from its XML node: the node goes to the superclass constructor
 * first, then XPath reads the companion's own click-through and click-tracking texts relative to
 * that node.
 */
package com.elbelor.sdk.ad.vast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One Companion element.
 */
public class CompanionAd extends ComplexAd {

    public CompanionAd(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        super(node, xpath);
        setClickThrough(xpath.evaluate("CompanionClickThrough", node));
        setClickTracking(xpath.evaluate("CompanionClickTracking", node));
    }
}
