package com.google.android.exoplayer2.d;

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
public class sTest {

    @Test
    public void walksTagsTextAndAttributes() throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(
                "<root xmlns:x='urn:x' x:key='first' key='second' id='7'><child>text</child></root>"));

        parser.next();
        assertTrue(s.b(parser));
        assertTrue(s.b(parser, "root"));
        assertFalse(s.b(parser, "child"));
        assertFalse(s.a(parser));
        assertEquals("7", s.c(parser, "id"));
        assertEquals("first", s.c(parser, "key"));
        assertNull(s.c(parser, "missing"));

        parser.next();
        assertTrue(s.b(parser, "child"));
        assertNull(s.c(parser, "id"));

        parser.next();
        assertEquals(XmlPullParser.TEXT, parser.getEventType());
        assertFalse(s.b(parser));
        assertFalse(s.a(parser));

        parser.next();
        assertTrue(s.a(parser));
        assertTrue(s.a(parser, "child"));
        assertFalse(s.a(parser, "root"));
        assertFalse(s.b(parser, "child"));

        parser.next();
        assertTrue(s.a(parser, "root"));
    }
}
