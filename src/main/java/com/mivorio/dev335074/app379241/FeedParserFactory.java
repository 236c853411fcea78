/*
 * Builds the ParserNode trees that map each feed format's elements onto FeedStorage: RSS 2.0,
 * Atom, and RSS 1.0 (RDF), whose Dublin Core and content-module elements come from
 * RdfExtensionParser. With media support the Media RSS elements are mapped too; with extensions,
 * content:encoded and dc:date.
 */
package com.mivorio.dev335074.app379241;

import com.xml.parser.handler.ParserNode;

import java.util.List;
import java.util.Map;

/**
 * Each Parser subclass returns one root ParserNode tree, and add appends that root to the caller's
 * list. Nodes from item() open and close an item in FeedStorage. Nodes from text() and date()
 * write the element's text when it ends, and the anonymous nodes write attribute values when it
 * starts. addOptional adds the shared content-module, Dublin Core and Media RSS nodes to an item
 * node. The flags passed to root decide which of these nodes exist.
 */
public class FeedParserFactory {
    /**
     * These namespace URIs identify elements. RSS 2.0 elements use the empty namespace instead.
     */
    static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    static final String RSS1 = "http://purl.org/rss/1.0/";
    static final String ATOM = "http://www.w3.org/2005/Atom";
    static final String DC = "http://purl.org/dc/elements/1.1/";
    static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";
    static final String MEDIA = "http://search.yahoo.com/mrss/";

    /**
     * The same two flags go to the parser that is added. RssParser's enclosure node depends on its
     * constructor flag, not on these.
     */
    public void add(List<ParserNode<FeedStorage>> nodes, Parser parser, boolean mediaSupport, boolean extensions) {
        nodes.add(parser.root(mediaSupport, extensions));
    }

    public abstract static class Parser {
        abstract ParserNode<FeedStorage> root(boolean mediaSupport, boolean extensions);
    }

    public static class RdfParser extends Parser {
        @Override
        ParserNode<FeedStorage> root(boolean mediaSupport, boolean extensions) {
            // RDF items get no date node here, so their pubdate comes only from dc:date, which
            // RdfExtensionParser adds when extensions is set.
            return new ParserNode<FeedStorage>(RDF, "RDF").add(item(RSS1, "item")
                    .add(text(RSS1, "title", "title"))
                    .add(text(RSS1, "link", "link"))
                    .add(text(RSS1, "description", "description")));
        }
    }

    /** The RDF items' extension elements; the items themselves are RdfParser's. */
    public static class RdfExtensionParser extends Parser {
        @Override
        ParserNode<FeedStorage> root(boolean mediaSupport, boolean extensions) {
            // This is a plain node, not one from item(), so it opens no item. Its child nodes
            // write into whichever item FeedStorage holds at the time, and put ignores them when
            // none is open.
            ParserNode<FeedStorage> item = new ParserNode<>(RSS1, "item");
            addOptional(item, mediaSupport, extensions);
            return new ParserNode<FeedStorage>(RDF, "RDF").add(item);
        }
    }

    public static class RssParser extends Parser {
        private final boolean mediaSupport;

        /** With mediaSupport, an item's enclosure is its media link. */
        public RssParser(boolean mediaSupport) {
            this.mediaSupport = mediaSupport;
        }

        @Override
        ParserNode<FeedStorage> root(boolean mediaNodes, boolean extensions) {
            ParserNode<FeedStorage> item = item("", "item")
                    .add(text("", "title", "title"))
                    .add(text("", "link", "link"))
                    .add(text("", "description", "description"))
                    .add(date("", "pubDate", false));
            // Only the constructor flag controls the enclosure node. The mediaNodes argument
            // controls only the Media RSS nodes that addOptional adds.
            if (mediaSupport) {
                item.add(new ParserNode<FeedStorage>("", "enclosure") {
                    @Override
                    public void start(FeedStorage storage, Map<String, String> attributes) {
                        // putMedia also sets the thumbnail when type starts with "image", as in
                        // "image/jpeg".
                        storage.putMedia(attributes.get("url"), attributes.get("type"));
                    }
                });
            }
            addOptional(item, mediaNodes, extensions);
            return new ParserNode<FeedStorage>("", "rss").add(new ParserNode<FeedStorage>("", "channel").add(item));
        }
    }

    public static class AtomParser extends Parser {
        @Override
        ParserNode<FeedStorage> root(final boolean mediaSupport, boolean extensions) {
            // published overwrites and updated does not, so published wins in either order. If
            // updated comes first it fills pubdate and published then replaces it. If published
            // comes first, updated finds pubdate set and leaves it.
            ParserNode<FeedStorage> entry = item(ATOM, "entry")
                    .add(text(ATOM, "title", "title"))
                    .add(text(ATOM, "summary", "summary"))
                    .add(text(ATOM, "content", "content"))
                    .add(date(ATOM, "published", true))
                    .add(date(ATOM, "updated", false))
                    .add(new ParserNode<FeedStorage>(ATOM, "link") {
                        @Override
                        public void start(FeedStorage storage, Map<String, String> attributes) {
                            String rel = attributes.get("rel");
                            // A link without rel, or with rel "alternate", becomes the item link,
                            // and the first one is kept. Any other rel, such as "self", is ignored
                            // unless it is an enclosure and media support is on.
                            if (rel == null || rel.equals("alternate")) {
                                storage.put("link", attributes.get("href"), false);
                            } else if (rel.equals("enclosure") && mediaSupport) {
                                storage.putMedia(attributes.get("href"), attributes.get("type"));
                            }
                        }
                    });
            addOptional(entry, mediaSupport, extensions);
            return new ParserNode<FeedStorage>(ATOM, "feed").add(entry);
        }
    }

    private static void addOptional(ParserNode<FeedStorage> item, boolean mediaSupport, boolean extensions) {
        if (extensions) {
            // content:encoded fills the same content column that atom:content fills, and neither
            // overwrites, so whichever comes first is kept.
            item.add(text(CONTENT, "encoded", "content")).add(date(DC, "date", false));
        }
        if (mediaSupport) {
            ParserNode<FeedStorage> group = new ParserNode<>(MEDIA, "group");
            // Each pass creates fresh nodes, so media:content and media:thumbnail are matched both
            // directly under the item and inside media:group.
            for (ParserNode<FeedStorage> parent : new ParserNode[]{item, group}) {
                parent.add(new ParserNode<FeedStorage>(MEDIA, "content") {
                    @Override
                    public void start(FeedStorage storage, Map<String, String> attributes) {
                        String medium = attributes.get("medium");
                        // medium comes before type. So medium "image", or no medium with type
                        // "image/png", makes the URL the thumbnail as well.
                        storage.putMedia(attributes.get("url"), medium != null ? medium : attributes.get("type"));
                    }
                }).add(new ParserNode<FeedStorage>(MEDIA, "thumbnail") {
                    @Override
                    public void start(FeedStorage storage, Map<String, String> attributes) {
                        // The first thumbnail is kept, including one already set by an image
                        // passed to putMedia.
                        storage.put("thumb", attributes.get("url"), false);
                    }
                });
            }
            item.add(group);
        }
    }

    /**
     * start replaces any open item with an empty one, and end hands that item to FeedStorage's
     * list.
     */
    private static ParserNode<FeedStorage> item(String namespace, String name) {
        return new ParserNode<FeedStorage>(namespace, name) {
            @Override
            public void start(FeedStorage storage, Map<String, String> attributes) {
                storage.startItem();
            }

            @Override
            public void end(FeedStorage storage, String text) {
                storage.endItem();
            }
        };
    }

    /**
     * Empty or null text is dropped by put, so an empty element leaves the column unchanged.
     */
    private static ParserNode<FeedStorage> text(String namespace, String name, final String column) {
        return new ParserNode<FeedStorage>(namespace, name) {
            @Override
            public void end(FeedStorage storage, String text) {
                storage.put(column, text, false);
            }
        };
    }

    /**
     * Text that matches none of FeedStorage's date patterns leaves pubdate untouched.
     */
    private static ParserNode<FeedStorage> date(String namespace, String name, final boolean overwrite) {
        return new ParserNode<FeedStorage>(namespace, name) {
            @Override
            public void end(FeedStorage storage, String text) {
                storage.putDate(text, overwrite);
            }
        };
    }
}
