// Stand-in for the IntelliJ Platform's KeymapPanel: asks for a keyboard shortcut and binds it to an action.
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.keymap.Keymap;
import com.intellij.openapi.keymap.impl.ShortcutRestrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.GraphicsEnvironment;

public final class KeymapPanel {
    private KeymapPanel() {
    }

    /** Asks for a shortcut ("control shift I" style) and binds it; null where nothing was given. */
    public static @Nullable KeyboardShortcut addKeyboardShortcut(@NotNull String actionId, @NotNull ShortcutRestrictions restrictions,
                                                                 @NotNull Keymap keymapSelected, @NotNull Component parent) {
        if (!restrictions.allowKeyboardShortcut || GraphicsEnvironment.isHeadless()) return null;
        // A text prompt stands in for the platform's key-capture dialog, and no conflicting
        // bindings are checked or shown.
        String text = JOptionPane.showInputDialog(parent, "Keyboard shortcut for " + actionId + " (e.g. control shift I):");
        KeyboardShortcut shortcut = text == null ? null : KeyboardShortcut.fromString(text.trim());
        if (shortcut != null) keymapSelected.addShortcut(actionId, shortcut);
        return shortcut;
    }
}
