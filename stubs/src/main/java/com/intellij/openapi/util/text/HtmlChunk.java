// Stand-in for the IntelliJ Platform's HtmlChunk: a piece of HTML text.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HtmlChunk {
    public static @NotNull HtmlChunk raw(@NotNull String html) {
        return new Raw(html);
    }

    public static @NotNull HtmlChunk text(@NotNull String text) {
        return new Raw(StringUtil.escapeXmlEntities(text));
    }

    public static @NotNull Element tag(@NotNull String tagName) {
        return new Element(tagName);
    }

    public static @NotNull Element font(@NotNull String color) {
        return new Element("font").attr("color", color);
    }

    /** An icon by id; the stand-in's HTML text shows its id. */
    public static @NotNull HtmlChunk icon(@NotNull String id, @NotNull Icon icon) {
        return new Element("icon").attr("src", id);
    }

    public @NotNull Element wrapWith(@NotNull String tagName) {
        return new Element(tagName).child(this);
    }

    public @NotNull Element wrapWith(@NotNull Element element) {
        return element.child(this);
    }

    public abstract void appendTo(@NotNull StringBuilder builder);

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        appendTo(builder);
        return builder.toString();
    }

    private static final class Raw extends HtmlChunk {
        private final String html;

        Raw(String html) {
            this.html = html;
        }

        @Override
        public void appendTo(@NotNull StringBuilder builder) {
            builder.append(html);
        }
    }

    public static final class Element extends HtmlChunk {
        private final String tag;
        private final Map<String, String> attributes = new LinkedHashMap<>();
        private final List<HtmlChunk> children = new ArrayList<>();

        Element(String tag) {
            this.tag = tag;
        }

        public @NotNull Element attr(@NotNull String name, @NotNull String value) {
            attributes.put(name, value);
            return this;
        }

        public @NotNull Element child(@NotNull HtmlChunk chunk) {
            children.add(chunk);
            return this;
        }

        public @NotNull Element children(@NotNull List<? extends HtmlChunk> chunks) {
            children.addAll(chunks);
            return this;
        }

        @Override
        public void appendTo(@NotNull StringBuilder builder) {
            builder.append('<').append(tag);
            attributes.forEach((k, v) -> builder.append(' ').append(k).append("=\"").append(StringUtil.escapeXmlEntities(v)).append('"'));
            builder.append('>');
            for (HtmlChunk child : children) child.appendTo(builder);
            builder.append("</").append(tag).append('>');
        }
    }
}
