// Stand-in for the IntelliJ Platform's ActivateToolWindowAction: the action that opens a tool window.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import org.jetbrains.annotations.NotNull;

/**
 * Only the tool window's id is kept, and the action's text is that same id.
 */
public class ActivateToolWindowAction extends DumbAwareAction {
    private final String toolWindowId;

    public ActivateToolWindowAction(@NotNull String toolWindowId) {
        super(toolWindowId);
        this.toolWindowId = toolWindowId;
    }

    public @NotNull String getToolWindowId() {
        return toolWindowId;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        ToolWindow toolWindow = project == null ? null : ToolWindowManager.getInstance(project).getToolWindow(toolWindowId);
        e.getPresentation().setEnabledAndVisible(toolWindow != null && toolWindow.isAvailable());
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        ToolWindow toolWindow = project == null ? null : ToolWindowManager.getInstance(project).getToolWindow(toolWindowId);
        // This always activates the window, even when it is already active. In the IntelliJ
        // Platform the same action hides a tool window that is active and focused.
        if (toolWindow != null) toolWindow.activate(null);
    }

    public static final class Manager {
        private Manager() {
        }

        public static @NotNull String getActionIdForToolWindow(@NotNull String id) {
            return "Activate" + id.replace(" ", "") + "ToolWindow";
        }
    }
}
