/*
 * Resolves a Kotlin name reference and returns the name of the parameter or property it points to.
 * Non-reference elements, unresolved references and other targets yield null.
 */
package com.telsaria.ampsbb.bean

import com.telsaria.ampsbb.bean.injection.CopyBeanInjectionHelper
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty

class KotlinCopyBeanInjectionHelper : CopyBeanInjectionHelper {

    override fun ifReferenceThenResolveFieldOrMethodParameterName(element: PsiElement): String? {
        return (element as? KtNameReferenceExpression)?.let {
            // This return null leaves the whole function, not just the let block.
            val resolved = it.mainReference?.resolve() ?: return null
            return when (resolved) {
                is KtParameter -> resolved.name
                is KtProperty -> resolved.name
                else -> null
            }
        }
    }
}
