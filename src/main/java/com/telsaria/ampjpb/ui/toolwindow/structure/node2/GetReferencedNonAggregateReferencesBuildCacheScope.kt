/*
 * Binds one PSI element to an action that runs against a CacheBuilder, passing that element along.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure.node2

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.PsiElement

class GetReferencedNonAggregateReferencesBuildCacheScope(
        private val psiElement: PsiElement,
        private val action: (CacheBuilder, PsiElement) -> Any
) : (CacheBuilder) -> Any {
    override fun invoke(builder: CacheBuilder): Any {
        // The element is added first, so it is among the builder's dependencies on every call,
        // whatever the action registers.
        builder.addCacheDependency(psiElement)
        return action.invoke(builder, psiElement)
    }
}
