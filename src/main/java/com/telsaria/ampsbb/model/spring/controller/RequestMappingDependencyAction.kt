/*
 * Adds the PSI element to the CacheBuilder's dependencies before running the action with both,
 * matching the (CacheBuilder) -> Any shape that RequestMappingCachedValue takes.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.util.CacheBuilder
import com.intellij.psi.PsiElement

class RequestMappingDependencyAction(
    private val psiElement: PsiElement,
    private val action: (CacheBuilder, PsiElement) -> Any,
    ) : (CacheBuilder) -> Any {

    override fun invoke(cacheBuilder: CacheBuilder): Any {
        cacheBuilder.addCacheDependency(psiElement)
        return action.invoke(cacheBuilder, psiElement)
    }

}
