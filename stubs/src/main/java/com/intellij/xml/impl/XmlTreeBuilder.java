// Part of the XML stand-in: the tree of an XML text. The JDK's StAX parser reports where each tag, comment and
// processing instruction ends; a tag starts at the last "<" before that end, and its name and attributes are found
// in that range by the names and values the parser reports.
package com.intellij.xml.impl;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public final class XmlTreeBuilder {
    private XmlTreeBuilder() {
    }

    static XMLInputFactory factory() {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
        return factory;
    }

    public static void build(CompositeElement root, CharSequence chars) {
        String text = chars.toString();
        SpanTree document = SpanTree.node(XmlElementType.XML_DOCUMENT, 0, text.length());
        Deque<SpanTree> open = new ArrayDeque<>();
        Deque<Integer> startTagEnds = new ArrayDeque<>();
        try {
            XMLStreamReader reader = factory().createXMLStreamReader(new StringReader(text));
            // After some XML declarations (encoding, standalone) the JDK reader's offsets run ahead of
            // the text by a constant: the first start tag's real end gives the shift.
            int shift = -1;
            while (reader.hasNext()) {
                int event = reader.next();
                int offset = reader.getLocation().getCharacterOffset();
                if (shift < 0 && event == XMLStreamConstants.START_ELEMENT) {
                    shift = Math.max(0, offset - startTagEnd(text, text.indexOf("<" + reader.getLocalName())));
                }
                int end = Math.min(offset - Math.max(shift, 0), text.length());
                if (end < 0) break;
                SpanTree parent = open.isEmpty() ? document : open.peek();
                switch (event) {
                    case XMLStreamConstants.START_ELEMENT -> {
                        int start = text.lastIndexOf('<', end - 1);
                        SpanTree tag = parent.add(SpanTree.node(XmlElementType.XML_TAG, start, end));
                        startTag(tag, text, start, end);
                        open.push(tag);
                        startTagEnds.push(end);
                    }
                    case XMLStreamConstants.END_ELEMENT -> {
                        SpanTree tag = open.pop();
                        if (end > startTagEnds.pop()) {
                            int start = text.lastIndexOf("</", end - 1);
                            tag.add(SpanTree.leaf(XmlTokenType.XML_END_TAG_START, start, start + 2));
                            int name = nameEnd(text, start + 2, end);
                            tag.add(SpanTree.leaf(XmlTokenType.XML_NAME, start + 2, name));
                            tag.add(SpanTree.leaf(XmlTokenType.XML_TAG_END, end - 1, end));
                            tag.end = end;
                        }
                    }
                    case XMLStreamConstants.COMMENT ->
                            parent.add(SpanTree.leaf(XmlElementType.XML_COMMENT, text.lastIndexOf("<!--", end - 1), end));
                    case XMLStreamConstants.PROCESSING_INSTRUCTION ->
                            parent.add(SpanTree.leaf(XmlElementType.XML_PROCESSING_INSTRUCTION, text.lastIndexOf("<?", end - 1), end));
                    default -> {
                    }
                }
            }
        } catch (XMLStreamException | RuntimeException malformed) {
            // the tree keeps what was read; tags left open run to the end of the text
        }
        while (!open.isEmpty()) open.pop().end = text.length();
        SpanTree.fill(root, List.of(document), text, XmlTreeBuilder::gap);
    }

    /** Text between the parts: blank text is white space; other text is a text element, or prolog outside the root tag. */
    private static void gap(CharSequence text, int from, int to, CompositeElement into) {
        if (text.subSequence(from, to).toString().isBlank()) {
            SpanTree.leaf(into, XmlTokenType.XML_WHITE_SPACE, text, from, to);
        } else if (into.getElementType() == XmlElementType.XML_TAG) {
            CompositeElement node = com.intellij.lang.ASTFactory.composite(XmlElementType.XML_TEXT);
            into.rawAddChild(node);
            SpanTree.leaf(node, XmlTokenType.XML_DATA_CHARACTERS, text, from, to);
        } else {
            SpanTree.leaf(into, XmlElementType.XML_PROLOG, text, from, to);
        }
    }

    /** The offset just past the '>' that closes the start tag at [start] (quoted values skipped). */
    private static int startTagEnd(String text, int start) {
        char quote = 0;
        for (int i = Math.max(start, 0); i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                if (c == quote) quote = 0;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i + 1;
            }
        }
        return text.length();
    }

    private static int nameEnd(String text, int from, int limit) {
        int i = from;
        while (i < limit && !Character.isWhitespace(text.charAt(i)) && "=/>".indexOf(text.charAt(i)) < 0) i++;
        return i;
    }

    private static int skipBlank(String text, int from, int limit) {
        int i = from;
        while (i < limit && Character.isWhitespace(text.charAt(i))) i++;
        return i;
    }

    /** The leaves and attributes of the start tag [start, end). */
    private static void startTag(SpanTree tag, String text, int start, int end) {
        tag.add(SpanTree.leaf(XmlTokenType.XML_START_TAG_START, start, start + 1));
        int pos = nameEnd(text, start + 1, end);
        tag.add(SpanTree.leaf(XmlTokenType.XML_NAME, start + 1, pos));
        boolean empty = text.startsWith("/>", end - 2);
        int close = empty ? end - 2 : end - 1;
        while (true) {
            pos = skipBlank(text, pos, close);
            if (pos >= close) break;
            int nameEnd = nameEnd(text, pos, close);
            int eq = skipBlank(text, nameEnd, close);
            int quote = skipBlank(text, eq + 1, close);
            if (nameEnd == pos || eq >= close || text.charAt(eq) != '=' || quote >= close) break;
            int valueEnd = text.indexOf(text.charAt(quote), quote + 1);
            if (valueEnd < 0 || valueEnd >= close) break;
            SpanTree attribute = tag.add(SpanTree.node(XmlElementType.XML_ATTRIBUTE, pos, valueEnd + 1));
            attribute.add(SpanTree.leaf(XmlTokenType.XML_NAME, pos, nameEnd));
            attribute.add(SpanTree.leaf(XmlTokenType.XML_EQ, eq, eq + 1));
            SpanTree value = attribute.add(SpanTree.node(XmlElementType.XML_ATTRIBUTE_VALUE, quote, valueEnd + 1));
            value.add(SpanTree.leaf(XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER, quote, quote + 1));
            value.add(SpanTree.leaf(XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN, quote + 1, valueEnd));
            value.add(SpanTree.leaf(XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER, valueEnd, valueEnd + 1));
            pos = valueEnd + 1;
        }
        tag.add(SpanTree.leaf(empty ? XmlTokenType.XML_EMPTY_ELEMENT_END : XmlTokenType.XML_TAG_END, close, end));
    }

    /** The text that raw XML character data stands for (entities resolved, CDATA unwrapped), read by StAX. */
    static String decodeText(String raw) {
        try {
            XMLStreamReader reader = factory().createXMLStreamReader(new StringReader("<x>" + raw + "</x>"));
            reader.nextTag();
            return reader.getElementText();
        } catch (XMLStreamException | RuntimeException e) {
            return raw;
        }
    }

    /** The value that a raw attribute value (without quotes) stands for, read by StAX. */
    static String decodeAttribute(String raw, char quote) {
        try {
            XMLStreamReader reader = factory().createXMLStreamReader(new StringReader("<x a=" + quote + raw + quote + "/>"));
            reader.nextTag();
            return reader.getAttributeValue(0);
        } catch (XMLStreamException | RuntimeException e) {
            return raw;
        }
    }

    static String escape(String value, boolean attribute) {
        StringBuilder out = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&' -> out.append("&amp;");
                case '<' -> out.append("&lt;");
                case '>' -> out.append(attribute ? ">" : "&gt;");
                case '"' -> out.append(attribute ? "&quot;" : "\"");
                default -> out.append(c);
            }
        }
        return out.toString();
    }
}
