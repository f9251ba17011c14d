/*
 * Widens the use scope of methods annotated with AspectJ's @Pointcut to the whole project plus
 * libraries, so usage searches can find references outside the method's usual visibility.
 */
package com.telsaria.ampsbb.aop.aspectj.lang.reference.search

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.UseScopeEnlarger

@Suppress("UnstableApiUsage")
class AspectJUseScopeEnlarger : UseScopeEnlarger() {

    override fun getAdditionalUseScope(element: PsiElement): SearchScope? {
        // Null means no extra scope for any element that fails these checks.
        if (element !is PsiMethod) return null
        if (!element.hasAnnotation("org.aspectj.lang.annotation.Pointcut")) return null
        return GlobalSearchScope.allScope(element.project)
    }
}
