// Stand-in for the IntelliJ Platform's ActionCommand: builds the input event that a scripted action would get.
package com.intellij.openapi.ui.playback.commands;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public final class ActionCommand {
    private ActionCommand() { }

    /** A key press of the action's first keyboard shortcut, or a mouse click when it has none. */
    public static @NotNull InputEvent getInputEvent(@NotNull String actionName) {
        JPanel source = new JPanel();
        AnAction action = ActionManager.getInstance().getAction(actionName);
        if (action != null) {
            for (Shortcut shortcut : action.getShortcutSet().getShortcuts()) {
                if (shortcut instanceof KeyboardShortcut keyboard) {
                    KeyStroke stroke = keyboard.getFirstKeyStroke();
                    return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), stroke.getModifiers(),
                            stroke.getKeyCode(), stroke.getKeyChar());
                }
            }
        }
        return new MouseEvent(source, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 0, 0, 1, false, MouseEvent.BUTTON1);
    }
}
