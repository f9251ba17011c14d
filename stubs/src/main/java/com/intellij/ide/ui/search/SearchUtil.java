// Stand-in for the IntelliJ Platform's SearchUtil: appends text to a renderer, highlighting where it matches a filter.
package com.intellij.ide.ui.search;

import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public final class SearchUtil {
    private SearchUtil() { }

    public static void appendFragments(@Nullable String toHighlight, @Nullable String text, int style, Color foreground, Color background,
                                       @NotNull SimpleColoredComponent textRenderer) {
        if (text == null) return;
        SimpleTextAttributes plain = new SimpleTextAttributes(style, foreground);
        if (toHighlight == null || toHighlight.isEmpty()) {
            textRenderer.append(text, plain);
            return;
        }
        SimpleTextAttributes match = new SimpleTextAttributes(new Color(0xFFE97F), foreground, null, style | SimpleTextAttributes.STYLE_BOLD);
        String lower = text.toLowerCase();
        String pattern = toHighlight.toLowerCase();
        int start = 0;
        int index;
        while ((index = lower.indexOf(pattern, start)) >= 0) {
            if (index > start) textRenderer.append(text.substring(start, index), plain);
            textRenderer.append(text.substring(index, index + pattern.length()), match);
            start = index + pattern.length();
        }
        if (start < text.length()) textRenderer.append(text.substring(start), plain);
    }
}
