/*
 * Stand-in for the outside XML feed-parsing library: a node of a handler tree. FeedParser matches
 * each node against an element by namespace and local name, below the node its parent matched.
 */
package com.xml.parser.handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParserNode<T> {
    public final String namespace;
    public final String name;
    private final List<ParserNode<T>> children = new ArrayList<>();

    public ParserNode(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public final ParserNode<T> add(ParserNode<T> child) {
        children.add(child);
        return this;
    }

    public final List<ParserNode<T>> getChildren() {
        return children;
    }

    /** Called when an element that this node matches starts. */
    public void start(T target, Map<String, String> attributes) {
    }

    /** Called when that element ends, with the text it held directly. */
    public void end(T target, String text) {
    }
}
