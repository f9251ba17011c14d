// Stand-in for the IntelliJ Platform's AllClassesSearch: every class in a scope.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.impl.search.ProjectJavaFiles;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

public final class AllClassesSearch {
    private AllClassesSearch() {
    }

    public static Query<PsiClass> search(SearchScope scope, Project project) {
        return new ListQuery<>(() -> ProjectJavaFiles.classes(project, scope));
    }
}
