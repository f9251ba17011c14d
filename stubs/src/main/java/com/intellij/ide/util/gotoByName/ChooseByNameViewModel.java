// Stand-in for the IntelliJ Platform's ChooseByNameViewModel: what a "go to" search reads from its popup.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface ChooseByNameViewModel {
    Project getProject();

    @NotNull ChooseByNameModel getModel();

    boolean isSearchInAnyPlace();

    @NotNull String transformPattern(@NotNull String pattern);

    boolean canShowListForEmptyPattern();

    int getMaximumListSizeLimit();
}
