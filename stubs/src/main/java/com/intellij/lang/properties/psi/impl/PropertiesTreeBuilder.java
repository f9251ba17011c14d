// Part of the properties stand-in: the tree of a .properties text; its logical lines (with "\" continuations) are
// read by java.util.Properties, their positions give the key, separator and value leaves.
package com.intellij.lang.properties.psi.impl;

import com.intellij.lang.properties.parsing.PropertiesElementTypes;
import com.intellij.lang.properties.parsing.PropertiesTokenTypes;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.xml.impl.SpanTree;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class PropertiesTreeBuilder {
    private PropertiesTreeBuilder() {
    }

    public static void build(CompositeElement root, CharSequence chars) {
        String text = chars.toString();
        SpanTree list = SpanTree.node(PropertiesElementTypes.PROPERTIES_LIST, 0, text.length());
        int pos = 0;
        while (pos < text.length()) {
            int end = logicalLineEnd(text, pos);
            int start = pos;
            while (start < end && isBlank(text.charAt(start))) start++;
            if (start < end) {
                char first = text.charAt(start);
                if (first == '#' || first == '!') list.add(SpanTree.leaf(PropertiesTokenTypes.END_OF_LINE_COMMENT, start, end));
                else list.add(property(text, start, end));
            }
            pos = end;
            while (pos < text.length() && (text.charAt(pos) == '\n' || text.charAt(pos) == '\r')) pos++;
        }
        SpanTree.fill(root, List.of(list), text, (t, from, to, into) ->
                SpanTree.leaf(into, PropertiesTokenTypes.WHITE_SPACE, t, from, to));
    }

    /** The end of the line that starts at pos, continued past line ends that follow an odd number of backslashes. */
    private static int logicalLineEnd(String text, int pos) {
        int i = pos;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                int slashes = 0;
                for (int j = i - 1; j >= pos && text.charAt(j) == '\\'; j--) slashes++;
                boolean comment = text.substring(pos, i).stripLeading().matches("^[#!].*");
                if (slashes % 2 == 0 || comment) return i;
                if (c == '\r' && i + 1 < text.length() && text.charAt(i + 1) == '\n') i++;
            }
            i++;
        }
        return i;
    }

    private static SpanTree property(String text, int start, int end) {
        SpanTree property = SpanTree.node(PropertiesElementTypes.PROPERTY, start, end);
        int keyEnd = start;
        while (keyEnd < end) {
            char c = text.charAt(keyEnd);
            if (c == '\\') keyEnd += 2;
            else if (c == '=' || c == ':' || isBlank(c)) break;
            else keyEnd++;
        }
        keyEnd = Math.min(keyEnd, end);
        property.add(SpanTree.leaf(PropertiesTokenTypes.KEY_CHARACTERS, start, keyEnd));
        int value = keyEnd;
        while (value < end && isBlank(text.charAt(value))) value++;
        if (value < end && (text.charAt(value) == '=' || text.charAt(value) == ':')) {
            property.add(SpanTree.leaf(PropertiesTokenTypes.KEY_VALUE_SEPARATOR, value, value + 1));
            value++;
            while (value < end && isBlank(text.charAt(value))) value++;
        } else if (value > keyEnd) {
            property.add(SpanTree.leaf(PropertiesTokenTypes.KEY_VALUE_SEPARATOR, keyEnd, value));
        }
        property.add(SpanTree.leaf(PropertiesTokenTypes.VALUE_CHARACTERS, value, end));
        return property;
    }

    private static boolean isBlank(char c) {
        return c == ' ' || c == '\t' || c == '\f';
    }

    /** The key and the value of one property's text, as java.util.Properties reads them. */
    static Map.Entry<String, String> read(String propertyText) {
        Properties properties = new Properties();
        try {
            properties.load(new StringReader(propertyText));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        for (String key : properties.stringPropertyNames()) return Map.entry(key, properties.getProperty(key));
        return null;
    }

    /** The text of a property line, escaped as java.util.Properties writes it, but for : = # ! in the value. */
    public static String write(String key, String value) {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        StringWriter out = new StringWriter();
        try {
            properties.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List<String> lines = new ArrayList<>(out.toString().lines().toList());
        String line = lines.get(lines.size() - 1);
        int separator = line.indexOf('=');
        // java.util.Properties escapes : = # ! in a value too; a value needs them plain
        return line.substring(0, separator + 1) + line.substring(separator + 1).replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\([:=#!])", "$1$2");
    }
}
