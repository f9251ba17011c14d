// Stand-in for the IntelliJ Platform's ClassSearchEverywhereContributor: the project for which classes are searched
// and the model of class names (simple names of the project's classes, the classes by name).
package com.intellij.ide.actions.searcheverywhere;

import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.PsiShortNamesCache;
import org.jetbrains.annotations.NotNull;

public class ClassSearchEverywhereContributor {
    protected final Project myProject;

    public ClassSearchEverywhereContributor(@NotNull AnActionEvent event) {
        this.myProject = event.getProject();
    }

    protected @NotNull ChooseByNameModel createModel(@NotNull Project project) {
        // Names come only from PsiShortNamesCache in the all scope, whatever the checkbox state.
        // The IntelliJ Platform contributor uses its class model, which gathers names from all
        // class contributors and honours the project-only filter.
        return new ChooseByNameModel() {
            @Override
            public String @NotNull [] getNames(boolean checkBoxState) {
                return PsiShortNamesCache.getInstance(project).getAllClassNames();
            }

            @Override
            public Object @NotNull [] getElementsByName(@NotNull String name, boolean checkBoxState, @NotNull String pattern) {
                return PsiShortNamesCache.getInstance(project).getClassesByName(name, GlobalSearchScope.allScope(project));
            }

            @Override
            public boolean useMiddleMatching() {
                return true;
            }
        };
    }
}
