// Stand-in for the IntelliJ Platform's SpeedSearchComparator: whether a typed pattern matches an item's text.
package com.intellij.ui;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collections;

public class SpeedSearchComparator {
    private final boolean myFromTheBeginning;

    public SpeedSearchComparator() { this(false); }

    public SpeedSearchComparator(boolean shouldMatchFromTheBeginning) { myFromTheBeginning = shouldMatchFromTheBeginning; }

    /**
     * The camel-case flag is ignored here, so matching is a plain case-insensitive substring,
     * unlike the platform class, which can match camel humps.
     */
    public SpeedSearchComparator(boolean shouldMatchFromTheBeginning, boolean shouldMatchCamelCase) { this(shouldMatchFromTheBeginning); }

    /** The ranges of the text that the pattern matches, or null when it does not match. */
    public @Nullable Iterable<TextRange> matchingFragments(@NotNull String pattern, @NotNull String text) {
        String p = pattern.toLowerCase();
        String t = text.toLowerCase();
        int start = myFromTheBeginning ? (t.startsWith(p) ? 0 : -1) : t.indexOf(p);
        return start < 0 ? null : Collections.singletonList(new TextRange(start, start + p.length()));
    }
}
