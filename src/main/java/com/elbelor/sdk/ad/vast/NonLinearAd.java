/*
 * Builds one non-linear creative from its XML node: after the superclass constructor, XPath string
 * evaluation reads the NonLinear click elements, giving an empty string when an element is absent.
 */
package com.elbelor.sdk.ad.vast;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One NonLinear element.
 */
public class NonLinearAd extends ComplexAd {

    public NonLinearAd(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        super(node, xpath);
        setClickThrough(xpath.evaluate("NonLinearClickThrough", node));
        setClickTracking(xpath.evaluate("NonLinearClickTracking", node));
    }
}
