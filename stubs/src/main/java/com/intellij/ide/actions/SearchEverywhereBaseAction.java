// Stand-in for the IntelliJ Platform's SearchEverywhereBaseAction: an action that opens the search on a tab.
package com.intellij.ide.actions;

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SearchEverywhereBaseAction extends AnAction implements DumbAware {
    protected SearchEverywhereBaseAction() {
    }

    protected boolean hasContributors(@Nullable DataContext context) {
        return true;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        e.getPresentation().setEnabledAndVisible(e.getProject() != null && hasContributors(e.getDataContext()));
    }

    protected void showInSearchEverywherePopup(@NotNull String tabId, @NotNull AnActionEvent event,
                                               boolean useEditorSelection, boolean sendStatistics) {
        Project project = event.getProject();
        if (project == null) return;
        // useEditorSelection and sendStatistics are ignored, and the popup always opens with no
        // search text. The IntelliJ Platform action fills the search with the editor's selection
        // when asked.
        SearchEverywhereManager.getInstance(project).show(tabId, null, event);
    }
}
