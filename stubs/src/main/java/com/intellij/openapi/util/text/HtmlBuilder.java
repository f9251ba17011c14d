// Stand-in for the IntelliJ Platform's HtmlBuilder: builds HTML text from chunks.
package com.intellij.openapi.util.text;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public final class HtmlBuilder {
    private final List<HtmlChunk> chunks = new ArrayList<>();

    public @NotNull HtmlBuilder append(@NotNull String text) {
        chunks.add(HtmlChunk.text(text));
        return this;
    }

    public @NotNull HtmlBuilder append(@NotNull HtmlChunk chunk) {
        chunks.add(chunk);
        return this;
    }

    public @NotNull HtmlBuilder br() {
        chunks.add(HtmlChunk.raw("<br/>"));
        return this;
    }

    public @NotNull HtmlBuilder appendRaw(@NotNull String html) {
        chunks.add(HtmlChunk.raw(html));
        return this;
    }

    public @NotNull HtmlChunk toFragment() {
        return HtmlChunk.raw(toString());
    }

    public @NotNull HtmlChunk.Element wrapWith(@NotNull String tag) {
        return HtmlChunk.tag(tag).children(chunks);
    }

    public @NotNull HtmlChunk.Element wrapWithHtmlBody() {
        return HtmlChunk.tag("html").child(HtmlChunk.tag("body").children(chunks));
    }

    public boolean isEmpty() {
        return chunks.isEmpty();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (HtmlChunk chunk : chunks) chunk.appendTo(builder);
        return builder.toString();
    }
}
