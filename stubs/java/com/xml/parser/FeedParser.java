/*
 * Stand-in for the outside XML feed-parsing library. It reads the whole document with the
 * platform's XML pull parser first, so a document that is not well-formed reaches no handler,
 * then walks the elements through every ParserNode tree at once: a tree's root matches the
 * document element and each node's children match the child elements of what it matched.
 */
package com.xml.parser;

import android.util.Xml;

import com.xml.parser.handler.ParserNode;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedParser<T> {
    /** Set to false from another thread to stop a parse between two elements. */
    public volatile boolean running = true;

    private final ParserNode<T>[] roots;

    public FeedParser(ParserNode<T>[] roots) {
        this.roots = roots;
    }

    public void parse(InputStream input, T target) throws XmlParseException {
        List<Object[]> events = new ArrayList<>();
        int depth = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(input, null);
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT && running; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    Map<String, String> attributes = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    events.add(new Object[]{parser.getNamespace(), parser.getName(), attributes});
                    depth++;
                } else if (type == XmlPullParser.END_TAG) {
                    events.add(null);
                    depth--;
                } else if (type == XmlPullParser.TEXT || type == XmlPullParser.CDSECT) {
                    events.add(new Object[]{parser.getText()});
                }
            }
        } catch (Exception e) {
            throw new XmlParseException(e.getMessage(), e);
        }
        if (depth != 0 && running) {
            throw new XmlParseException("Unexpected end of document", null);
        }

        List<ParserNode<T>> top = new ArrayList<>();
        ParserNode<T> document = new ParserNode<>(null, null);
        for (ParserNode<T> root : roots) {
            document.add(root);
        }
        top.add(document);
        Deque<List<ParserNode<T>>> matched = new ArrayDeque<>();
        Deque<StringBuilder> texts = new ArrayDeque<>();
        matched.push(top);
        texts.push(new StringBuilder());
        for (Object[] event : events) {
            if (!running) {
                return;
            }
            if (event == null) {
                String text = texts.pop().toString().trim();
                for (ParserNode<T> node : matched.pop()) {
                    node.end(target, text);
                }
            } else if (event.length == 1) {
                texts.peek().append((String) event[0]);
            } else {
                List<ParserNode<T>> found = new ArrayList<>();
                for (ParserNode<T> parent : matched.peek()) {
                    for (ParserNode<T> child : parent.getChildren()) {
                        if (child.name.equals(event[1]) && child.namespace.equals(event[0])) {
                            found.add(child);
                        }
                    }
                }
                @SuppressWarnings("unchecked")
                Map<String, String> attributes = (Map<String, String>) event[2];
                for (ParserNode<T> node : found) {
                    node.start(target, attributes);
                }
                matched.push(found);
                texts.push(new StringBuilder());
            }
        }
    }
}
