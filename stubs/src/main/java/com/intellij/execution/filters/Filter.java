// Stand-in for the IntelliJ Platform's console Filter: finds links and highlights in console lines.
package com.intellij.execution.filters;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface Filter {
    Filter[] EMPTY_ARRAY = new Filter[0];

    @Nullable Result applyFilter(@NotNull String line, int entireLength);

    class ResultItem {
        private final int highlightStartOffset;
        private final int highlightEndOffset;
        private final HyperlinkInfo hyperlinkInfo;
        private final TextAttributes highlightAttributes;

        public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
            this(highlightStartOffset, highlightEndOffset, hyperlinkInfo, null);
        }

        public ResultItem(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo,
                          @Nullable TextAttributes highlightAttributes) {
            this.highlightStartOffset = highlightStartOffset;
            this.highlightEndOffset = highlightEndOffset;
            this.hyperlinkInfo = hyperlinkInfo;
            this.highlightAttributes = highlightAttributes;
        }

        public int getHighlightStartOffset() {
            return highlightStartOffset;
        }

        public int getHighlightEndOffset() {
            return highlightEndOffset;
        }

        public @Nullable HyperlinkInfo getHyperlinkInfo() {
            return hyperlinkInfo;
        }

        public @Nullable TextAttributes getHighlightAttributes() {
            return highlightAttributes;
        }
    }

    class Result extends ResultItem {
        private final List<ResultItem> resultItems;

        public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo) {
            this(highlightStartOffset, highlightEndOffset, hyperlinkInfo, null);
        }

        public Result(int highlightStartOffset, int highlightEndOffset, @Nullable HyperlinkInfo hyperlinkInfo,
                      @Nullable TextAttributes highlightAttributes) {
            super(highlightStartOffset, highlightEndOffset, hyperlinkInfo, highlightAttributes);
            resultItems = null;
        }

        public Result(@NotNull List<? extends ResultItem> resultItems) {
            super(0, 0, null, null);
            this.resultItems = new ArrayList<>(resultItems);
        }

        public @NotNull List<ResultItem> getResultItems() {
            return resultItems != null ? resultItems : List.of(this);
        }
    }
}
