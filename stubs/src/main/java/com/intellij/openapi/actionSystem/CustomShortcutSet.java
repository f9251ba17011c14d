// Stand-in for the IntelliJ Platform's CustomShortcutSet: a fixed list of shortcuts.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.KeyStroke;
import java.util.ArrayList;
import java.util.List;

public class CustomShortcutSet implements ShortcutSet {
    public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);

    private final Shortcut[] shortcuts;

    public CustomShortcutSet(Shortcut @NotNull ... shortcuts) {
        this.shortcuts = shortcuts.clone();
    }

    public CustomShortcutSet(KeyStroke @NotNull ... keyStrokes) {
        this.shortcuts = new Shortcut[keyStrokes.length];
        for (int i = 0; i < keyStrokes.length; i++) shortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
    }

    public CustomShortcutSet(int keyCode) {
        this(KeyStroke.getKeyStroke(keyCode, 0));
    }

    public static @NotNull CustomShortcutSet fromString(String @NotNull ... keyStrokes) {
        List<Shortcut> result = new ArrayList<>();
        for (String s : keyStrokes) {
            KeyboardShortcut shortcut = KeyboardShortcut.fromString(s);
            if (shortcut == null) throw new IllegalArgumentException("Invalid key stroke: " + s);
            result.add(shortcut);
        }
        return new CustomShortcutSet(result.toArray(new Shortcut[0]));
    }

    @Override
    public Shortcut @NotNull [] getShortcuts() {
        return shortcuts.clone();
    }
}
