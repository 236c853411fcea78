/*
 * Stand-in for the outside XML feed-parsing library: thrown when a document is not well-formed.
 */
package com.xml.parser;

public class XmlParseException extends Exception {
    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
