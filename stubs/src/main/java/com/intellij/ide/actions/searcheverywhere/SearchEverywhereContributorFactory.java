// Stand-in for the IntelliJ Platform's SearchEverywhereContributorFactory: makes a contributor for a search.
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SearchEverywhereContributorFactory<Item> {
    @NotNull SearchEverywhereContributor<Item> createContributor(@NotNull AnActionEvent initEvent);

    default boolean isAvailable(@Nullable Project project) {
        return true;
    }
}
