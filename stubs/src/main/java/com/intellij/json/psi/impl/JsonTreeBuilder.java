// Part of the JSON stand-in: the syntax tree of a JSON text from Jackson's tokens and their offsets; the text between
// them becomes blank, comment and punctuation leaves.
package com.intellij.json.psi.impl;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.intellij.json.JsonElementTypes;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.xml.impl.SpanTree;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public final class JsonTreeBuilder {
    private static final JsonFactory FACTORY = JsonFactory.builder()
            .enable(JsonReadFeature.ALLOW_JAVA_COMMENTS).enable(JsonReadFeature.ALLOW_TRAILING_COMMA).build();

    private JsonTreeBuilder() {
    }

    public static void build(CompositeElement root, CharSequence chars) {
        String text = chars.toString();
        List<SpanTree> top = new ArrayList<>();
        Deque<SpanTree> open = new ArrayDeque<>();
        try (JsonParser parser = FACTORY.createParser(text)) {
            JsonToken token;
            while ((token = parser.nextToken()) != null) {
                int start = (int) parser.currentTokenLocation().getCharOffset();
                SpanTree node = switch (token) {
                    case START_OBJECT -> SpanTree.node(JsonElementTypes.OBJECT, start, start + 1);
                    case START_ARRAY -> SpanTree.node(JsonElementTypes.ARRAY, start, start + 1);
                    case FIELD_NAME -> SpanTree.node(JsonElementTypes.PROPERTY, start, stringEnd(text, start));
                    case VALUE_STRING -> literal(JsonElementTypes.STRING_LITERAL, JsonElementTypes.DOUBLE_QUOTED_STRING, start, stringEnd(text, start));
                    case VALUE_NUMBER_INT, VALUE_NUMBER_FLOAT -> literal(JsonElementTypes.NUMBER_LITERAL, JsonElementTypes.NUMBER, start, numberEnd(text, start));
                    case VALUE_TRUE -> literal(JsonElementTypes.BOOLEAN_LITERAL, JsonElementTypes.TRUE, start, start + 4);
                    case VALUE_FALSE -> literal(JsonElementTypes.BOOLEAN_LITERAL, JsonElementTypes.FALSE, start, start + 5);
                    case VALUE_NULL -> literal(JsonElementTypes.NULL_LITERAL, JsonElementTypes.NULL, start, start + 4);
                    default -> null;
                };
                if (token == JsonToken.END_OBJECT || token == JsonToken.END_ARRAY) {
                    SpanTree closed = open.pop();
                    closed.end = start + 1;
                    ended(open, closed);
                    continue;
                }
                if (node == null) continue;
                if (open.isEmpty()) top.add(node);
                else open.peek().add(node);
                if (token == JsonToken.FIELD_NAME) {
                    node.add(literal(JsonElementTypes.STRING_LITERAL, JsonElementTypes.DOUBLE_QUOTED_STRING, start, node.end));
                    open.push(node);
                } else if (token == JsonToken.START_OBJECT || token == JsonToken.START_ARRAY) {
                    open.push(node);
                } else {
                    ended(open, node);
                }
            }
        } catch (IOException e) {
            // what was read before the error keeps its structure; open nodes end where the text ends
            while (!open.isEmpty()) open.pop().end = text.length();
        }
        SpanTree.fill(root, top, text, JsonTreeBuilder::gaps);
    }

    private static SpanTree literal(IElementType type, IElementType token, int start, int end) {
        SpanTree node = SpanTree.node(type, start, end);
        node.add(SpanTree.leaf(token, start, end));
        return node;
    }

    /** A value is complete: the property that holds it ends with it. */
    private static void ended(Deque<SpanTree> open, SpanTree value) {
        SpanTree top = open.peek();
        if (top != null && top.type == JsonElementTypes.PROPERTY) {
            top.end = value.end;
            open.pop();
        }
    }

    private static int stringEnd(String text, int start) {
        int i = start + 1;
        while (i < text.length() && text.charAt(i) != '"') i += text.charAt(i) == '\\' ? 2 : 1;
        return Math.min(i + 1, text.length());
    }

    private static int numberEnd(String text, int start) {
        int i = start;
        while (i < text.length() && "+-0123456789.eE".indexOf(text.charAt(i)) >= 0) i++;
        return i;
    }

    private static void gaps(CharSequence text, int from, int to, CompositeElement into) {
        int i = from;
        while (i < to) {
            char c = text.charAt(i);
            int j = i + 1;
            IElementType type;
            if (Character.isWhitespace(c)) {
                while (j < to && Character.isWhitespace(text.charAt(j))) j++;
                type = JsonElementTypes.WHITE_SPACE;
            } else if (c == '/' && j < to && text.charAt(j) == '/') {
                while (j < to && text.charAt(j) != '\n') j++;
                type = JsonElementTypes.LINE_COMMENT;
            } else if (c == '/' && j < to && text.charAt(j) == '*') {
                int close = text.toString().indexOf("*/", j + 1);
                j = close < 0 || close + 2 > to ? to : close + 2;
                type = JsonElementTypes.BLOCK_COMMENT;
            } else {
                type = switch (c) {
                    case '{' -> JsonElementTypes.L_CURLY;
                    case '}' -> JsonElementTypes.R_CURLY;
                    case '[' -> JsonElementTypes.L_BRACKET;
                    case ']' -> JsonElementTypes.R_BRACKET;
                    case ',' -> JsonElementTypes.COMMA;
                    case ':' -> JsonElementTypes.COLON;
                    default -> JsonElementTypes.BAD_CHARACTER;
                };
            }
            SpanTree.leaf(into, type, text, i, j);
            i = j;
        }
    }
}
