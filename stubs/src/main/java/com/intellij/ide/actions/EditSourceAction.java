// Stand-in for the IntelliJ Platform's EditSourceAction: goes to the source of the selected navigatables.
package com.intellij.ide.actions;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.pom.Navigatable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditSourceAction extends AnAction {
    public EditSourceAction() {
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

    protected Navigatable @Nullable [] getNavigatables(@NotNull DataContext dataContext) {
        Navigatable[] navigatables = dataContext.getData(CommonDataKeys.NAVIGATABLE_ARRAY);
        if (navigatables != null) return navigatables;
        Navigatable navigatable = dataContext.getData(CommonDataKeys.NAVIGATABLE);
        return navigatable == null ? null : new Navigatable[]{navigatable};
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        Navigatable[] navigatables = getNavigatables(e.getDataContext());
        boolean enabled = false;
        if (navigatables != null) {
            for (Navigatable navigatable : navigatables) enabled |= navigatable.canNavigateToSource();
        }
        e.getPresentation().setEnabledAndVisible(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Navigatable[] navigatables = getNavigatables(e.getDataContext());
        if (navigatables == null) return;
        for (Navigatable navigatable : navigatables) {
            if (navigatable.canNavigateToSource()) navigatable.navigate(true);
        }
    }
}
