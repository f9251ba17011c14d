// Stand-in for the IntelliJ Platform's CommonShortcuts: shortcut sets shared by many actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonShortcuts {
    public static final ShortcutSet ENTER = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
    public static final ShortcutSet ESCAPE = new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

    private CommonShortcuts() {
    }

    public static @NotNull ShortcutSet getNewForDialogs() {
        return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0),
                KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK));
    }

    public static @NotNull ShortcutSet getEditSource() {
        // Always F4 here; the platform's getEditSource reads the keymap's current shortcuts for
        // its edit-source action instead.
        return new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0));
    }
}
