/*
 * Wraps an entity lookup for one PSI element, registering that element as a cache dependency
 * before running the lookup with it.
 */
package com.telsaria.ampjpb.backend.mybatis.dom

import com.telsaria.ampintellij.util.CacheBuilder
import com.telsaria.ampjpb.model.MyBatisEntityPsi
import com.intellij.psi.PsiElement

class FindEntitiesByMapperAction(
        private val psiElement: PsiElement,
        private val action: (CacheBuilder, PsiElement) -> List<MyBatisEntityPsi>?
) : (CacheBuilder) -> List<MyBatisEntityPsi>? {

    override fun invoke(cacheBuilder: CacheBuilder): List<MyBatisEntityPsi>? {
        // Done before the lookup runs, on the same builder the lookup receives.
        cacheBuilder.addCacheDependency(psiElement)
        return action(cacheBuilder, psiElement)
    }
}
