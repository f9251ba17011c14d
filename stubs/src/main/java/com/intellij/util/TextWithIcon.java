// Stand-in for the IntelliJ Platform's TextWithIcon: a text with an optional icon.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public final class TextWithIcon {
    private final String text;
    private final Icon icon;

    public TextWithIcon(@NotNull String text, @Nullable Icon icon) {
        this.text = text;
        this.icon = icon;
    }

    public @NotNull String getText() {
        return text;
    }

    public @Nullable Icon getIcon() {
        return icon;
    }
}
