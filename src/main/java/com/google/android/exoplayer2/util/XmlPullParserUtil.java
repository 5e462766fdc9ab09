package com.google.android.exoplayer2.util;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helpers that test XmlPullParser events and read attributes.
 */
public final class XmlPullParserUtil {

    // True when the parser is at a start tag
    public static boolean isStartTag(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.START_TAG;
    }

    // True when the parser is at a start tag with the given name
    public static boolean isStartTag(XmlPullParser parser, String name) throws XmlPullParserException {
        // Checks the event first, because getName is only meaningful on tags.
        return isStartTag(parser) && parser.getName().equals(name);
    }

    // True when the parser is at an end tag
    public static boolean isEndTag(XmlPullParser parser) throws XmlPullParserException {
        return parser.getEventType() == XmlPullParser.END_TAG;
    }

    // True when the parser is at an end tag with the given name
    public static boolean isEndTag(XmlPullParser parser, String name) throws XmlPullParserException {
        return isEndTag(parser) && parser.getName().equals(name);
    }

    // Value of the named attribute of the current tag, or null if absent
    public static String getAttributeValue(XmlPullParser parser, String key) {
        int index = parser.getAttributeCount();
        for (int i = 0; i < index; i++) {
            // Compares exactly with no namespace, and the first match wins when a name repeats.
            if (key.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }
}
