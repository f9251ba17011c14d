// Stand-in for the IntelliJ Platform's KeymapManager: one keymap, "$default", which is also the active one, with the default keys the plug-in names.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.KeyStroke;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeymapManager {
    public static final String DEFAULT_IDEA_KEYMAP = "$default";
    private final Keymap defaultKeymap = new SimpleKeymap(DEFAULT_IDEA_KEYMAP);

    public KeymapManager() {
        // the default keys of the actions whose shortcuts the plug-in names in its texts
        defaultKeymap.addShortcut("Generate", new KeyboardShortcut(KeyStroke.getKeyStroke("alt INSERT"), null));
        defaultKeymap.addShortcut("ShowIntentionActions", new KeyboardShortcut(KeyStroke.getKeyStroke("alt ENTER"), null));
        defaultKeymap.addShortcut("GotoDeclaration", new KeyboardShortcut(KeyStroke.getKeyStroke("ctrl B"), null));
        defaultKeymap.addShortcut("GotoDeclaration", new Shortcut() {  // a click with Ctrl held: its text as the host gives a mouse shortcut
            @Override
            public boolean isKeyboard() { return false; }

            @Override
            public String toString() { return "Ctrl+Button1 Click"; }
        });
    }

    public static @NotNull KeymapManager getInstance() {
        return ApplicationManager.getApplication().getService(KeymapManager.class);
    }

    /**
     * Always the one built-in keymap, unlike the platform, where the keymap the user picked is
     * active and may bind other keys.
     */
    public @NotNull Keymap getActiveKeymap() {
        return defaultKeymap;
    }

    /**
     * Only "$default" is found and every other name gives null, where the platform also knows its
     * bundled and user keymaps.
     */
    public @Nullable Keymap getKeymap(@NotNull String name) {
        return name.equals(defaultKeymap.getName()) ? defaultKeymap : null;
    }

    private static final class SimpleKeymap implements Keymap {
        private final String name;
        private final Map<String, List<Shortcut>> shortcuts = new ConcurrentHashMap<>();

        SimpleKeymap(String name) {
            this.name = name;
        }

        @Override
        public @NotNull String getName() {
            return name;
        }

        @Override
        public Shortcut @NotNull [] getShortcuts(@NotNull String actionId) {
            return shortcuts.getOrDefault(actionId, List.of()).toArray(new Shortcut[0]);
        }

        @Override
        public void addShortcut(@NotNull String actionId, @NotNull Shortcut shortcut) {
            List<Shortcut> list = shortcuts.computeIfAbsent(actionId, k -> new CopyOnWriteArrayList<>());
            if (!list.contains(shortcut)) list.add(shortcut);
        }

        @Override
        public void removeShortcut(@NotNull String actionId, @NotNull Shortcut shortcut) {
            List<Shortcut> list = shortcuts.get(actionId);
            if (list != null) list.remove(shortcut);
        }
    }
}
