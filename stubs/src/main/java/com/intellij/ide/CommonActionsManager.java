// Stand-in for the IntelliJ Platform's CommonActionsManager: the shared expand-all and collapse-all actions.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.DumbAwareAction;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

@Service(Service.Level.APP)
public final class CommonActionsManager {
    public static @NotNull CommonActionsManager getInstance() {
        return ApplicationManager.getApplication().getService(CommonActionsManager.class);
    }

    public @NotNull AnAction createExpandAllAction(@NotNull TreeExpander expander, @NotNull JComponent component) {
        // The component is unused; the platform registers the action's shortcut on it and gives
        // the action an icon.
        return new DumbAwareAction(IdeBundle.message("action.expand.all")) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (expander.canExpand()) expander.expandAll();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canExpand());
            }
        };
    }

    public @NotNull AnAction createCollapseAllAction(@NotNull TreeExpander expander, @NotNull JComponent component) {
        // As with expand-all, the component is ignored and no icon is set.
        return new DumbAwareAction(IdeBundle.message("action.collapse.all")) {
            @Override
            public void actionPerformed(@NotNull AnActionEvent e) {
                if (expander.canCollapse()) expander.collapseAll();
            }

            @Override
            public void update(@NotNull AnActionEvent e) {
                e.getPresentation().setEnabled(expander.canCollapse());
            }
        };
    }
}
