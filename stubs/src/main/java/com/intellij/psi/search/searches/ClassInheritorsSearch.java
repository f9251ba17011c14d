// Stand-in for the IntelliJ Platform's ClassInheritorsSearch: the classes of a scope that extend or implement a class
// (the project's, and those of the library jars the scope holds).
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.impl.compiled.ClsClassImpl;
import com.intellij.psi.impl.compiled.LibraryClasses;
import com.intellij.psi.impl.search.ListQuery;
import com.intellij.psi.impl.search.ProjectJavaFiles;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.List;

public final class ClassInheritorsSearch {
    private ClassInheritorsSearch() {
    }

    public static Query<PsiClass> search(PsiClass aClass) {
        return search(aClass, true);
    }

    public static Query<PsiClass> search(PsiClass aClass, boolean checkDeep) {
        return search(aClass, GlobalSearchScope.allScope(aClass.getProject()), checkDeep);
    }

    public static Query<PsiClass> search(PsiClass aClass, SearchScope scope, boolean checkDeep) {
        return search(aClass, scope, checkDeep, true, true);
    }

    /**
     * checkInheritance is ignored, and every project candidate is tested with isInheritor; the
     * platform's search honours it.
     */
    public static Query<PsiClass> search(PsiClass aClass, SearchScope scope, boolean checkDeep, boolean checkInheritance,
                                         boolean includeAnonymous) {
        return new ListQuery<>(() -> {
            List<PsiClass> result = new ArrayList<>();
            for (PsiClass candidate : ProjectJavaFiles.classes(aClass.getProject(), scope)) {
                if (!includeAnonymous && candidate instanceof PsiAnonymousClass) continue;
                if (candidate != aClass && candidate.isInheritor(aClass, checkDeep)) result.add(candidate);
            }
            // Library inheritors are looked up only for a compiled class, so library classes
            // extending a project source class are never found, unlike the platform.
            String internalName = aClass instanceof ClsClassImpl ? LibraryClasses.internalName(aClass) : null;
            if (internalName != null) result.addAll(LibraryClasses.getInstance(aClass.getProject()).inheritors(internalName, scope, checkDeep));
            return result;
        });
    }
}
