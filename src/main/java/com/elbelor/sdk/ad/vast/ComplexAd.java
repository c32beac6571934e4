/*
 * Parses one ad element that carries size attributes and a static, iframe or HTML resource,
 * filling public fields that callers read directly. The constructor hands the element's parent to
 * CreativeContent, which gathers tracking events, then reads the four size attributes and the
 * three resource bodies. getResourceType picks one resource kind from whichever fields are
 * non-empty, and getIframeHost builds on that choice to reduce an iframe URL to its origin.
 * Click-through and click-tracking each hold at most one URL through the setters, which replace
 * any earlier value.
 */
package com.elbelor.sdk.ad.vast;

import android.net.Uri;

import com.elbelor.sdk.util.StringUtils;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ComplexAd extends CreativeContent {

    public int width;
    public int height;
    public int expandedWidth;
    public int expandedHeight;

    public String staticResource;
    public String staticResourceType;

    public String iframeResource;

    public String htmlResource;

    public enum ResourceType {
        Static,
        Iframe,
        Html,
        Unknown
    }

    public ComplexAd(Node node, XPath xpath) throws ParserConfigurationException, IOException, SAXException, XPathExpressionException {
        super(node.getParentNode(), xpath);

        // An absent attribute evaluates to the empty string, so parseInt throws and the size falls
        // back to 0; the same holds for each size below.
        try {
            width = Integer.parseInt(xpath.evaluate("@width", node));
        } catch (NumberFormatException e) {
            width = 0;
        }

        try {
            height = Integer.parseInt(xpath.evaluate("@height", node));
        } catch (NumberFormatException e) {
            height = 0;
        }

        try {
            expandedWidth = Integer.parseInt(xpath.evaluate("@expandedWidth", node));
        } catch (NumberFormatException e) {
            expandedWidth = 0;
        }

        try {
            expandedHeight = Integer.parseInt(xpath.evaluate("@expandedHeight", node));
        } catch (NumberFormatException e) {
            expandedHeight = 0;
        }

        staticResource = xpath.evaluate("StaticResource", node);
        staticResourceType = xpath.evaluate("StaticResource/@creativeType", node);

        iframeResource = xpath.evaluate("IFrameResource", node);
        htmlResource = xpath.evaluate("HTMLResource", node);

        // htmlResource is left as read, while the static and iframe bodies are trimmed.
        if (StringUtils.isNotEmpty(staticResource)) {
            staticResource = staticResource.trim();
        }

        if (StringUtils.isNotEmpty(iframeResource)) {
            iframeResource = iframeResource.trim();
        }
    }

    /**
     * Empty input leaves the current value in place; otherwise the list ends up holding exactly
     * one trimmed URL.
     */
    protected void setClickThrough(String clickThrough) {
        if (StringUtils.isNotEmpty(clickThrough)) {
            clickThroughs.clear();
            clickThroughs.add(clickThrough.trim());
        }
    }

    /**
     * Null when no click-through has been set, otherwise the single stored URL.
     */
    public String getClickThrough() {
        return clickThroughs.isEmpty() ? null : clickThroughs.get(0);
    }

    protected void setClickTracking(String clickTracking) {
        if (StringUtils.isNotEmpty(clickTracking)) {
            clickTrackings.clear();
            clickTrackings.add(clickTracking.trim());
        }
    }

    public String getClickTracking() {
        return clickTrackings.isEmpty() ? null : clickTrackings.get(0);
    }

    /**
     * Order sets priority: a node with both static and HTML resources reports Static, and Iframe
     * is chosen only when the other two are empty.
     */
    public ResourceType getResourceType() {
        if (StringUtils.isNotEmpty(staticResource)) {
            return ResourceType.Static;
        } else if (StringUtils.isNotEmpty(htmlResource)) {
            return ResourceType.Html;
        } else if (StringUtils.isNotEmpty(iframeResource)) {
            return ResourceType.Iframe;
        }

        return ResourceType.Unknown;
    }

    public String getIframeHost() {
        if (getResourceType() == ResourceType.Iframe) {
            Uri uri = Uri.parse(iframeResource);
            if (uri != null && StringUtils.isNotEmpty(uri.getHost())) {
                if (uri.getPort() > 0 && uri.getPort() != 80 && uri.getPort() != 443) {
                    return uri.getScheme() + "://" + uri.getHost() + ":" + uri.getPort();
                } else {
                    return uri.getScheme() + "://" + uri.getHost();
                }
            }
        }

        return null;
    }
}
