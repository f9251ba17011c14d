// Part of the YAML stand-in: the syntax tree of a YAML text from snakeyaml's parser events and their marks; the text
// between them becomes blank, comment, colon, marker and punctuation leaves.
package org.jetbrains.yaml.psi.impl;

import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.SpanTree;
import org.jetbrains.yaml.YAMLElementTypes;
import org.jetbrains.yaml.YAMLTokenTypes;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.MarkedYAMLException;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.events.CollectionStartEvent;
import org.yaml.snakeyaml.events.Event;
import org.yaml.snakeyaml.events.ScalarEvent;

import java.io.CharArrayReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class YAMLTreeBuilder {
    private final String text;
    private final List<SpanTree> documents = new ArrayList<>();
    private final Deque<SpanTree> open = new ArrayDeque<>();
    /** For each open mapping: whether its next node is a key. */
    private final Deque<boolean[]> expectKey = new ArrayDeque<>();

    /** Starts of unfinished keys: plain lines with no colon yet, each parsed as a key with its last character read as ':'. */
    private final Set<Integer> keys;
    private int lastScalar = -1;

    private YAMLTreeBuilder(String text, Set<Integer> keys) {
        this.text = text;
        this.keys = keys;
    }

    public static void build(CompositeElement root, CharSequence text) {
        Set<Integer> keys = new HashSet<>();
        char[] parsed = text.toString().toCharArray();
        YAMLTreeBuilder builder;
        for (int tries = 0; ; tries++) {
            builder = new YAMLTreeBuilder(text.toString(), keys);
            try {
                for (Event event : new Yaml().parse(new CharArrayReader(parsed))) builder.event(event);
                break;
            } catch (YAMLException e) {
                if (tries >= 20 || !(e instanceof MarkedYAMLException m) || m.getProblemMark() == null) {
                    builder.close();
                    break;
                }
                // an unfinished key: the simple key the scanner names, or the first line of a plain scalar that ran into a later key's colon
                int key = "while scanning a simple key".equals(m.getContext()) ? m.getContextMark().getIndex()
                        : "mapping values are not allowed here".equals(m.getProblem()) && builder.lastScalar >= 0
                        && builder.text.lastIndexOf('\n', m.getProblemMark().getIndex()) > builder.lastScalar ? builder.lastScalar : -1;
                int end = key < 0 ? -1 : builder.keyEnd(key);
                if (end > key + 1 && "'\"[{".indexOf(parsed[key]) < 0 && keys.add(key)) {
                    parsed[end - 1] = ':';
                    continue;
                }
                // else the line in error is left out of the parse as a comment: its text stays leaves, the rest a tree
                Mark mark = m.getContextMark() != null && !String.valueOf(m.getContext()).startsWith("while parsing a block") ? m.getContextMark() : m.getProblemMark();
                int first = mark.getIndex() - mark.getColumn();
                while (first < parsed.length && (parsed[first] == ' ' || parsed[first] == '\t')) first++;
                if (first >= parsed.length || "#\r\n".indexOf(parsed[first]) >= 0) {
                    builder.close();
                    break;
                }
                parsed[first] = '#';
            }
        }
        List<SpanTree> docs = builder.documents;
        if (docs.isEmpty()) docs.add(SpanTree.node(YAMLElementTypes.DOCUMENT, 0, text.length()));
        docs.get(0).start = 0;
        docs.get(docs.size() - 1).end = text.length();
        SpanTree.fill(root, docs, text, YAMLTreeBuilder::gaps);
    }

    /** The end of a key's text on its line (before a comment and trailing blanks); -1 unless only an indent or '-' markers precede it. */
    private int keyEnd(int start) {
        for (int i = start - 1; i >= 0 && text.charAt(i) != '\n'; i--) if (" \t-".indexOf(text.charAt(i)) < 0) return -1;
        int end = start;
        while (end < text.length() && "\r\n".indexOf(text.charAt(end)) < 0 && !(text.charAt(end) == '#' && end > start
                && Character.isWhitespace(text.charAt(end - 1)))) end++;
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        return end;
    }

    /** After an error no unfinished key explains: the nodes still open end with their last part; the rest of the text stays leaves. */
    private void close() {
        while (!open.isEmpty()) {
            SpanTree node = open.pop();
            if (!node.children.isEmpty()) node.end = Math.max(node.end, node.children.get(node.children.size() - 1).end);
            ended(node);
        }
    }

    private void event(Event event) {
        int start = event.getStartMark().getIndex();
        int end = event.getEndMark().getIndex();
        switch (event.getEventId()) {
            case DocumentStart -> {
                SpanTree doc = SpanTree.node(YAMLElementTypes.DOCUMENT, start, end);
                documents.add(doc);
                open.push(doc);
            }
            case DocumentEnd -> {
                open.pop().end = end;
            }
            case MappingStart, SequenceStart -> {
                boolean flow = ((CollectionStartEvent) event).getFlowStyle() == DumperOptions.FlowStyle.FLOW;
                boolean mapping = event.getEventId() == Event.ID.MappingStart;
                IElementType type = mapping ? (flow ? YAMLElementTypes.HASH : YAMLElementTypes.MAPPING)
                        : (flow ? YAMLElementTypes.ARRAY : YAMLElementTypes.SEQUENCE);
                SpanTree node = SpanTree.node(type, start, flow ? end : start);
                value(node);
                open.push(node);
                if (mapping) expectKey.push(new boolean[]{true});
            }
            case MappingEnd, SequenceEnd -> {
                SpanTree node = open.pop();
                if (event.getEventId() == Event.ID.MappingEnd) expectKey.pop();
                boolean flow = node.type == YAMLElementTypes.HASH || node.type == YAMLElementTypes.ARRAY;
                if (flow) node.end = end;
                else if (!node.children.isEmpty()) node.end = node.children.get(node.children.size() - 1).end;
                ended(node);
            }
            case Scalar, Alias -> scalar(event, start, end);
            default -> {
            }
        }
    }

    private void scalar(Event event, int start, int end) {
        SpanTree top = open.peek();
        if (top == null) return;
        DumperOptions.ScalarStyle style = event instanceof ScalarEvent s ? s.getScalarStyle() : DumperOptions.ScalarStyle.PLAIN;
        lastScalar = style == DumperOptions.ScalarStyle.PLAIN ? start : -1;
        if (isMapping(top) && expectKey.peek()[0]) {
            SpanTree pair = top.add(SpanTree.node(YAMLElementTypes.KEY_VALUE_PAIR, start, end));
            pair.add(SpanTree.leaf(YAMLTokenTypes.SCALAR_KEY, start, end));
            if (keys.contains(start)) {
                pair.end = pair.children.get(0).end = keyEnd(start);
            } else {
                int colon = text.indexOf(':', end);
                if (colon >= 0) pair.end = colon + 1;
            }
            expectKey.peek()[0] = false;
            return;
        }
        if (style == DumperOptions.ScalarStyle.LITERAL || style == DumperOptions.ScalarStyle.FOLDED) {
            while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
        }
        IElementType type = switch (style) {
            case SINGLE_QUOTED, DOUBLE_QUOTED -> YAMLElementTypes.SCALAR_QUOTED_STRING;
            case LITERAL, FOLDED -> YAMLElementTypes.SCALAR_TEXT_VALUE;
            default -> YAMLElementTypes.SCALAR_PLAIN_VALUE;
        };
        IElementType token = switch (style) {
            case SINGLE_QUOTED -> YAMLTokenTypes.SCALAR_STRING;
            case DOUBLE_QUOTED -> YAMLTokenTypes.SCALAR_DSTRING;
            case LITERAL, FOLDED -> YAMLTokenTypes.SCALAR_TEXT;
            default -> YAMLTokenTypes.TEXT;
        };
        SpanTree node = SpanTree.node(type, start, end);
        int valueStart = start;
        if (start < end && text.charAt(start) == '!') {
            int tagEnd = start;
            while (tagEnd < end && !Character.isWhitespace(text.charAt(tagEnd))) tagEnd++;
            node.add(SpanTree.leaf(YAMLTokenTypes.TAG, start, tagEnd));
            valueStart = tagEnd;
            while (valueStart < end && Character.isWhitespace(text.charAt(valueStart))) valueStart++;
        }
        node.add(SpanTree.leaf(token, valueStart, end));
        value(node);
        ended(node);
    }

    private static boolean isMapping(SpanTree node) {
        return node.type == YAMLElementTypes.MAPPING || node.type == YAMLElementTypes.HASH;
    }

    /** Puts a value node under the open node: a document, a mapping's pair, or a new sequence item. */
    private void value(SpanTree node) {
        SpanTree top = open.peek();
        if (top == null) return;
        boolean empty = node.start == node.end && node.type == YAMLElementTypes.SCALAR_PLAIN_VALUE;
        if (top.type == YAMLElementTypes.DOCUMENT) {
            if (!empty) top.add(node);
        } else if (isMapping(top)) {
            boolean[] key = expectKey.peek();
            if (key[0]) {
                SpanTree pair = top.add(SpanTree.node(YAMLElementTypes.KEY_VALUE_PAIR, node.start, node.end));
                pair.add(node);
            } else {
                SpanTree pair = top.children.get(top.children.size() - 1);
                if (!empty) pair.add(node);
                else pair.end = Math.max(pair.end, node.start);
            }
            key[0] = !key[0];
        } else {
            int itemStart = node.start;
            if (top.type == YAMLElementTypes.SEQUENCE) {
                int i = node.start - 1;
                while (i >= top.start && Character.isWhitespace(text.charAt(i))) i--;
                if (i >= top.start && text.charAt(i) == '-') itemStart = i;
            }
            SpanTree item = top.add(SpanTree.node(YAMLElementTypes.SEQUENCE_ITEM, itemStart, Math.max(node.end, itemStart + 1)));
            if (!empty) item.add(node);
        }
    }

    /** A value is complete: the pair or item that holds it ends with it. */
    private void ended(SpanTree node) {
        SpanTree top = open.peek();
        if (top == null || top.type == YAMLElementTypes.DOCUMENT || top.children.isEmpty()) return;
        SpanTree holder = top.children.get(top.children.size() - 1);
        if (holder != node && node.end > node.start) holder.end = Math.max(holder.end, node.end);
    }

    /** The text between the nodes: line ends, indents, spaces, comments, colons, markers and punctuation. */
    private static void gaps(CharSequence text, int from, int to, CompositeElement into) {
        int i = from;
        while (i < to) {
            char c = text.charAt(i);
            boolean lineStart = i == 0 || text.charAt(i - 1) == '\n';
            int j = i + 1;
            IElementType type;
            if (c == '\n' || c == '\r') {
                if (c == '\r' && j < to && text.charAt(j) == '\n') j++;
                type = YAMLTokenTypes.EOL;
            } else if (c == ' ' || c == '\t') {
                while (j < to && (text.charAt(j) == ' ' || text.charAt(j) == '\t')) j++;
                type = lineStart ? YAMLTokenTypes.INDENT : YAMLTokenTypes.WHITESPACE;
            } else if (c == '#') {
                while (j < to && text.charAt(j) != '\n' && text.charAt(j) != '\r') j++;
                type = YAMLTokenTypes.COMMENT;
            } else if (lineStart && i + 3 <= to && ("---".contentEquals(text.subSequence(i, i + 3))
                    || "...".contentEquals(text.subSequence(i, i + 3)))) {
                j = i + 3;
                type = YAMLTokenTypes.DOCUMENT_MARKER;
            } else if (c == '!') {
                while (j < to && " \t\r\n".indexOf(text.charAt(j)) < 0) j++;
                type = YAMLTokenTypes.TAG;
            } else if (c == ':') {
                type = YAMLTokenTypes.COLON;
            } else if (c == '-') {
                type = YAMLTokenTypes.SEQUENCE_MARKER;
            } else {
                while (j < to && " \t\r\n#:".indexOf(text.charAt(j)) < 0) j++;
                type = YAMLTokenTypes.TEXT;
            }
            SpanTree.leaf(into, type, text, i, j);
            i = j;
        }
    }
}
