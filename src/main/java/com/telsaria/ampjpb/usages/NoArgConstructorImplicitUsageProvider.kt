/*
 * Treats a constructor as implicitly used when it takes no parameters and its containing class is
 * recognized as an entity. The read and write checks always answer false.
 */
package com.telsaria.ampjpb.usages

import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.codeInsight.daemon.ImplicitUsageProvider
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

/**
 * Marks the no-arg constructor of JPA entities as implicitly used.
 */
class NoArgConstructorImplicitUsageProvider : ImplicitUsageProvider {
    override fun isImplicitUsage(element: PsiElement): Boolean {
        val psiClass = element.getContainingClass()
        // The entity check runs first, so elements in non-entity classes skip the UAST conversion.
        if (!EntityUtil.isEntity(psiClass)) return false
        val method = element.toUElement(UMethod::class.java) ?: return false
        if (!method.isConstructor) return false
        // A constructor with any parameter, even one that has a default value, is not matched.
        return method.uastParameters.isEmpty()
    }

    override fun isImplicitRead(element: PsiElement): Boolean {
        return false
    }

    override fun isImplicitWrite(element: PsiElement): Boolean {
        return false
    }
}
