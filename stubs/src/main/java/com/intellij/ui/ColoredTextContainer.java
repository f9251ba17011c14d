// Stand-in for the IntelliJ Platform's ColoredTextContainer: something that takes styled text fragments.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

public interface ColoredTextContainer {
    void append(@NotNull String fragment, @NotNull SimpleTextAttributes attributes);
}
