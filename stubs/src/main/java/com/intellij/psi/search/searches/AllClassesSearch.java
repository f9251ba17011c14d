// Stand-in for the IntelliJ Platform's AllClassesSearch: every class in a scope (the project's, and those of the library
// jars the scope holds).
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.impl.search.ProjectJavaFiles;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class AllClassesSearch {
    private AllClassesSearch() {
    }

    public static Query<PsiClass> search(SearchScope scope, Project project) {
        return new ListQuery<>(() -> {
            List<PsiClass> result = new ArrayList<>(ProjectJavaFiles.classes(project, scope));
            result.addAll(LibraryClasses.getInstance(project).allClasses(scope));
            return result;
        });
    }
}
