// Stand-in for the IntelliJ Platform's KeyboardShortcut: one or two key strokes.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.Objects;

public final class KeyboardShortcut extends Shortcut {
    private final KeyStroke firstKeyStroke;
    private final KeyStroke secondKeyStroke;

    public KeyboardShortcut(@NotNull KeyStroke firstKeyStroke, @Nullable KeyStroke secondKeyStroke) {
        this.firstKeyStroke = firstKeyStroke;
        this.secondKeyStroke = secondKeyStroke;
    }

    public @NotNull KeyStroke getFirstKeyStroke() {
        return firstKeyStroke;
    }

    public @Nullable KeyStroke getSecondKeyStroke() {
        return secondKeyStroke;
    }

    public static @Nullable KeyboardShortcut fromString(@NotNull String s) {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(s);
        return keyStroke == null ? null : new KeyboardShortcut(keyStroke, null);
    }

    @Override
    public boolean isKeyboard() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyboardShortcut other && firstKeyStroke.equals(other.firstKeyStroke)
                && Objects.equals(secondKeyStroke, other.secondKeyStroke);
    }

    @Override
    public int hashCode() {
        return firstKeyStroke.hashCode();
    }

    @Override
    public String toString() {
        return firstKeyStroke + (secondKeyStroke == null ? "" : ", " + secondKeyStroke);
    }
}
