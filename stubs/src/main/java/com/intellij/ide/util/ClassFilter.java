// Stand-in for the IntelliJ Platform's ClassFilter: which classes a class chooser offers.
package com.intellij.ide.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

public interface ClassFilter {
    ClassFilter ALL = aClass -> true;
    ClassFilter INSTANTIABLE = aClass -> !aClass.isInterface() && !aClass.isAnnotationType();

    boolean isAccepted(PsiClass aClass);

    interface ClassFilterWithScope extends ClassFilter {
        GlobalSearchScope getScope();
    }
}
