// Stand-in for the InspectionGadgets ClassUtils.
package com.siyeh.ig.psiutils;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.util.PsiTreeUtil;

public final class ClassUtils {
    private ClassUtils() {
    }

    /** The nearest enclosing class that is top-level or static. */
    public static PsiClass getContainingStaticClass(PsiElement element) {
        PsiClass aClass = PsiTreeUtil.getParentOfType(element, PsiClass.class, false);
        while (aClass != null && aClass.getContainingClass() != null && !aClass.hasModifierProperty(PsiModifier.STATIC)) {
            aClass = PsiTreeUtil.getParentOfType(aClass, PsiClass.class, true);
        }
        return aClass;
    }
}
