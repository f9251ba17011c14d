// Stand-in for the IntelliJ Platform's EditorWindow: the tabs of open files (the stand-in has one window, no splits).
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public final class EditorWindow {
    private final EditorTabbedContainer tabbedPane = new EditorTabbedContainer();

    public @NotNull EditorTabbedContainer getTabbedPane() {
        return tabbedPane;
    }

    /** Splitting is not supported: nothing is split and null is returned, as when there is no room. */
    public @Nullable EditorWindow split(int orientation, boolean forceSplit, @Nullable VirtualFile virtualFile, boolean focusNew) {
        return null;
    }

    public static final class EditorTabbedContainer {
        private final JTabbedPane component = new JTabbedPane();

        public @NotNull JComponent getComponent() {
            return component;
        }

        public @NotNull JTabbedPane getTabs() {
            return component;
        }
    }
}
