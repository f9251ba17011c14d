/*
 * Decides which declarations a Java code fragment may resolve to, letting through only classes
 * inside an optional search scope.
 */
package com.telsaria.ampjpb.ui.settings.db

import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
import com.intellij.psi.JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope

class TypeVisibilityChecker(val scope: GlobalSearchScope? = null) : JavaCodeFragment.VisibilityChecker {
    override fun isDeclarationVisible(declaration: PsiElement?, place: PsiElement?): JavaCodeFragment.VisibilityChecker.Visibility {
        // Anything that is not a class, such as a method, field or package, is never visible.
        if (declaration !is PsiClass) return NOT_VISIBLE
        // With a scope set, classes whose containing file is outside it are hidden. With no scope,
        // no file check is done.
        scope?.let {
            if (!scope.accept(declaration.containingFile.virtualFile)) return NOT_VISIBLE
        }
        // A class that passes the earlier checks is visible unless it is an annotation type or
        // carries the private modifier.
        return if (
                !declaration.isAnnotationType
                && !declaration.hasModifierProperty(PsiModifier.PRIVATE)
        ) {
            VISIBLE
        } else {
            NOT_VISIBLE
        }
    }
}
