// Stand-in for the IntelliJ Platform's CommonActionsPanel: the buttons of a ToolbarDecorator and their shortcuts.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.ShortcutSet;
import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public final class CommonActionsPanel extends javax.swing.JPanel {
    public enum Buttons { ADD, REMOVE, EDIT, UP, DOWN }

    /** The panel that holds a decorator's toolbar; callers may add their own parts beside it. */
    CommonActionsPanel(@NotNull javax.swing.JComponent toolbar) {
        super(new java.awt.BorderLayout());
        add(toolbar, java.awt.BorderLayout.CENTER);
    }

    public static @NotNull ShortcutSet getCommonShortcut(@NotNull Buttons button) {
        return switch (button) {
            case ADD -> new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.ALT_DOWN_MASK));
            case REMOVE -> new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            case EDIT -> new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
            case UP -> new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK));
            case DOWN -> new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK));
        };
    }
}
