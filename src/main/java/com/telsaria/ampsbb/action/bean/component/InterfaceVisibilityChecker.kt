/*
 * Limits the declarations a Java code fragment can see to interfaces, so the interface field
 * resolves only interfaces. Annotation types are excluded even though PSI treats them as
 * interfaces, and any element that is not a class is hidden.
 */
package com.telsaria.ampsbb.action.bean.component

import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class InterfaceVisibilityChecker: JavaCodeFragment.VisibilityChecker {
    override fun isDeclarationVisible(declaration: PsiElement?, place: PsiElement?): JavaCodeFragment.VisibilityChecker.Visibility {
        if (declaration !is PsiClass) {
            return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
        }
        val psiClass = declaration as? PsiClass
        if (psiClass?.isInterface == true && !psiClass.isAnnotationType) {
            return JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
        }
        return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
    }
}
