// Stand-in for the IntelliJ Platform's ProperTextRange: a TextRange that is never inverted.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class ProperTextRange extends TextRange {
    /**
     * No range check is made here, while the platform's constructor rejects a start above the end
     * or below zero.
     */
    public ProperTextRange(int startOffset, int endOffset) {
        super(startOffset, endOffset);
    }

    public ProperTextRange(@NotNull TextRange range) {
        super(range.getStartOffset(), range.getEndOffset());
    }

    public static @NotNull ProperTextRange create(@NotNull Segment segment) {
        return new ProperTextRange(segment.getStartOffset(), segment.getEndOffset());
    }
}
