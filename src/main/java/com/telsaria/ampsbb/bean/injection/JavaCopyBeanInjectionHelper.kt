/*
 * Java implementation that gives the name of the field or method parameter a reference expression
 * resolves to.
 */
package com.telsaria.ampsbb.bean.injection

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiReferenceExpression

class JavaCopyBeanInjectionHelper : CopyBeanInjectionHelper {
    override fun ifReferenceThenResolveFieldOrMethodParameterName(element: PsiElement): String? {
        // Elements that are not reference expressions, references that do not resolve, and
        // references to anything other than a field or parameter all give null.
        val resolvedElement = (element as? PsiReferenceExpression)?.resolve() ?: return null
        return when (resolvedElement) {
            is PsiField -> resolvedElement.name
            is PsiParameter -> resolvedElement.name
            else -> null
        }
    }
}
