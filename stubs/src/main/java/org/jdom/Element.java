// Stand-in for the host's JDOM Element: a named XML element with attributes and child elements.
package org.jdom;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<Element> content = new ArrayList<>();

    public Element(@NotNull String name) {
        this.name = name;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull Element setAttribute(@NotNull String name, @NotNull String value) {
        attributes.put(name, value);
        return this;
    }

    public @Nullable String getAttributeValue(@NotNull String name) {
        return attributes.get(name);
    }

    public @NotNull Map<String, String> getAttributes() {
        // Attributes come back as a map of names to values, where JDOM returns a live list of
        // Attribute objects.
        return attributes;
    }

    public @NotNull Element addContent(@NotNull Element child) {
        content.add(child);
        return this;
    }

    public @NotNull List<Element> getContent() {
        return content;
    }

    public @NotNull List<Element> getChildren() {
        // This returns a copy, so changes to it do not reach the element, whereas JDOM returns a
        // live list of the children.
        return new ArrayList<>(content);
    }

    public @NotNull List<Element> getChildren(@NotNull String name) {
        List<Element> result = new ArrayList<>();
        for (Element child : content) {
            if (child.name.equals(name)) result.add(child);
        }
        return result;
    }

    public @Nullable Element getChild(@NotNull String name) {
        for (Element child : content) {
            if (child.name.equals(name)) return child;
        }
        return null;
    }
}
