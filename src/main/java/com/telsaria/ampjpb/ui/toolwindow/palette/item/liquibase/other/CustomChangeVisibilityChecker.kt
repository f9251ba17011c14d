/*
 * Filters which declarations a Java type code fragment may see, so that only Liquibase
 * custom-change implementations resolve or complete there.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.other

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

class CustomChangeVisibilityChecker : JavaCodeFragment.VisibilityChecker {
    // Only non-private concrete classes implementing Liquibase's CustomChange are visible
    override fun isDeclarationVisible(declaration: PsiElement?, place: PsiElement?): JavaCodeFragment.VisibilityChecker.Visibility {
        // Only a PsiClass can pass. Fields, methods and every other declaration get NOT_VISIBLE,
        // as do annotation types, interfaces and private classes.
        if (declaration is PsiClass
                && declaration.isAnnotationType.not()
                && declaration.hasModifierProperty("private").not()
                && declaration.isInterface.not()
                && EntityUtil.isDeepInheritor(declaration, "liquibase.change.custom.CustomChange", true, true)) {
            return JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
        } else
            return JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
    }
}
