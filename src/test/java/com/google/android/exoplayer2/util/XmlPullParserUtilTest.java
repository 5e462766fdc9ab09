/*
 * Walks one small document through a namespace-aware Android pull parser and checks each
 * XmlPullParserUtil helper at the root start tag, the nested start tag, the text, and both end
 * tags. Robolectric supplies the android.util.Xml parser on the JVM.
 */
package com.google.android.exoplayer2.util;

import android.util.Xml;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XmlPullParserUtilTest {

    @Test
    public void walksTagsTextAndAttributes() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing on, getAttributeName returns local names, so both x:key and
        // key are reported as "key".
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(
                "<root xmlns:x='urn:x' x:key='first' key='second' id='7'><child>text</child></root>"));

        parser.next();
        assertTrue(XmlPullParserUtil.isStartTag(parser));
        assertTrue(XmlPullParserUtil.isStartTag(parser, "root"));
        assertFalse(XmlPullParserUtil.isStartTag(parser, "child"));
        assertFalse(XmlPullParserUtil.isEndTag(parser));
        assertEquals("7", XmlPullParserUtil.getAttributeValue(parser, "id"));
        // x:key comes first in the attribute list, so getting "first" shows that the first match
        // wins and that the namespace is ignored.
        assertEquals("first", XmlPullParserUtil.getAttributeValue(parser, "key"));
        assertNull(XmlPullParserUtil.getAttributeValue(parser, "missing"));

        parser.next();
        assertTrue(XmlPullParserUtil.isStartTag(parser, "child"));
        // The lookup reads only the current tag; child has no attributes, so the root's id is not
        // found.
        assertNull(XmlPullParserUtil.getAttributeValue(parser, "id"));

        parser.next();
        // A text event counts as neither a start tag nor an end tag.
        assertEquals(XmlPullParser.TEXT, parser.getEventType());
        assertFalse(XmlPullParserUtil.isStartTag(parser));
        assertFalse(XmlPullParserUtil.isEndTag(parser));

        parser.next();
        assertTrue(XmlPullParserUtil.isEndTag(parser));
        assertTrue(XmlPullParserUtil.isEndTag(parser, "child"));
        // The name check makes an end tag with a different name give false.
        assertFalse(XmlPullParserUtil.isEndTag(parser, "root"));
        assertFalse(XmlPullParserUtil.isStartTag(parser, "child"));

        parser.next();
        assertTrue(XmlPullParserUtil.isEndTag(parser, "root"));
    }
}
