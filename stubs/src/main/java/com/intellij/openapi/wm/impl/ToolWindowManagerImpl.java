// Stand-in for the IntelliJ Platform's tool window manager: keeps the project's tool windows; the host window
// shows them.
package com.intellij.openapi.wm.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ex.ToolWindowManagerListener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.SwingUtilities;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ToolWindowManagerImpl extends ToolWindowManager {
    private final Project project;
    private final Map<String, ToolWindowImpl> toolWindows = new LinkedHashMap<>();
    private String activeId;

    public ToolWindowManagerImpl(@NotNull Project project) {
        this.project = project;
    }

    public synchronized @NotNull ToolWindowImpl registerToolWindow(@NotNull String id, @NotNull ToolWindowAnchor anchor) {
        ToolWindowImpl toolWindow = new ToolWindowImpl(this, project, id, anchor);
        // A second registration under the same id silently replaces the first here, unlike the
        // IntelliJ Platform, which throws IllegalArgumentException for an id already registered.
        toolWindows.put(id, toolWindow);
        publisher().toolWindowsRegistered(java.util.List.of(id), this);
        changed(toolWindow, ToolWindowManagerListener.ToolWindowManagerEventType.RegisterToolWindow);
        return toolWindow;
    }

    void activated(@NotNull String id) {
        activeId = id;
    }

    private ToolWindowManagerListener publisher() {
        return project.getMessageBus().syncPublisher(ToolWindowManagerListener.TOPIC);
    }

    void shown(@NotNull ToolWindow toolWindow) {
        publisher().toolWindowShown(toolWindow);
    }

    void changed(@NotNull ToolWindow toolWindow, @NotNull ToolWindowManagerListener.ToolWindowManagerEventType type) {
        publisher().stateChanged(this, toolWindow, type);
    }

    @Override
    public synchronized @Nullable ToolWindow getToolWindow(@Nullable String id) {
        return toolWindows.get(id);
    }

    @Override
    public synchronized @NotNull Set<String> getToolWindowIdSet() {
        return new LinkedHashSet<>(toolWindows.keySet());
    }

    @Override
    public String @NotNull [] getToolWindowIds() {
        return getToolWindowIdSet().toArray(new String[0]);
    }

    @Override
    public @Nullable String getActiveToolWindowId() {
        return activeId;
    }

    @Override
    public void invokeLater(@NotNull Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }
}
