// Stand-in for the IntelliJ Platform's DirectClassInheritorsSearch: the classes that extend or implement a class directly.
package com.intellij.psi.search.searches;

import com.intellij.psi.PsiClass;
import com.intellij.util.Query;

public final class DirectClassInheritorsSearch {
    private DirectClassInheritorsSearch() {
    }

    public static Query<PsiClass> search(PsiClass aClass) {
        return ClassInheritorsSearch.search(aClass, false);
    }
}
