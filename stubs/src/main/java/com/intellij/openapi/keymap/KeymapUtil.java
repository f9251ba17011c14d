// Stand-in for the IntelliJ Platform's KeymapUtil: the text of shortcuts.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class KeymapUtil {
    private KeymapUtil() {
    }

    public static @NotNull String getKeystrokeText(@Nullable KeyStroke keyStroke) {
        if (keyStroke == null) return "";
        // Uses AWT's own key and modifier names; the platform's KeymapUtil formats this text
        // itself, with symbols on macOS.
        String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
        String key = keyStroke.getKeyCode() != KeyEvent.VK_UNDEFINED ? KeyEvent.getKeyText(keyStroke.getKeyCode())
                : String.valueOf(keyStroke.getKeyChar());
        return modifiers.isEmpty() ? key : modifiers + "+" + key;
    }

    public static @NotNull String getShortcutText(@NotNull Shortcut shortcut) {
        if (shortcut instanceof KeyboardShortcut) {
            KeyboardShortcut keyboard = (KeyboardShortcut) shortcut;
            String text = getKeystrokeText(keyboard.getFirstKeyStroke());
            return keyboard.getSecondKeyStroke() == null ? text : text + ", " + getKeystrokeText(keyboard.getSecondKeyStroke());
        }
        // Any other shortcut gives its toString here, while the platform builds the text of a
        // mouse shortcut itself.
        return shortcut.toString();
    }

    public static @NotNull String getFirstKeyboardShortcutText(@NotNull String actionId) {
        for (Shortcut shortcut : KeymapManager.getInstance().getActiveKeymap().getShortcuts(actionId)) {
            if (shortcut instanceof KeyboardShortcut) return getShortcutText(shortcut);
        }
        return "";
    }

    public static @NotNull String getFirstKeyboardShortcutText(@NotNull com.intellij.openapi.actionSystem.ShortcutSet set) {
        for (Shortcut shortcut : set.getShortcuts()) {
            if (shortcut instanceof KeyboardShortcut) return getShortcutText(shortcut);
        }
        return "";
    }

    public static @NotNull String getPreferredShortcutText(Shortcut @NotNull [] shortcuts) {
        return shortcuts.length == 0 ? "" : getShortcutText(shortcuts[0]);
    }
}
