// Stand-in for the IntelliJ Platform's PsiShortNamesCache: classes by their simple name (the project's, and those of
// the library jars the scope holds).
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.search.ProjectJavaFiles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PsiShortNamesCache {
    private final Project project;

    public PsiShortNamesCache(Project project) {
        this.project = project;
    }

    public static PsiShortNamesCache getInstance(Project project) {
        return com.intellij.psi.impl.PsiServices.get(project, PsiShortNamesCache.class, PsiShortNamesCache::new);
    }

    public PsiClass[] getClassesByName(String name, GlobalSearchScope scope) {
        List<PsiClass> result = new ArrayList<>();
        for (PsiClass aClass : ProjectJavaFiles.classes(project, scope)) {
            if (name.equals(aClass.getName())) result.add(aClass);
        }
        result.addAll(LibraryClasses.getInstance(project).findClassesByShortName(name, scope));
        return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    public String[] getAllClassNames() {
        Set<String> names = new LinkedHashSet<>();
        for (PsiClass aClass : ProjectJavaFiles.classes(project, null)) {
            if (aClass.getName() != null) names.add(aClass.getName());
        }
        names.addAll(LibraryClasses.getInstance(project).shortNames());
        return names.toArray(new String[0]);
    }
}
