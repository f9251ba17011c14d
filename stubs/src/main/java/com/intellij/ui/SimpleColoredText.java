// Stand-in for the IntelliJ Platform's SimpleColoredText: text fragments kept in a list (their styles aren't kept).
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SimpleColoredText implements ColoredTextContainer {
    private final List<String> texts = new ArrayList<>();

    @Override
    public void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes) {
        texts.add(fragment);
    }

    /** The fragments' text joined in order, without styles. */
    @Override
    public String toString() {
        return String.join("", texts);
    }
}
