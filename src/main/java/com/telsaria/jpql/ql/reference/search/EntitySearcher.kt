/*
 * Gives the base searcher an entity's name and search scope when the element resolves to a UAST
 * class that EntityUtil marks as an entity. The searched name is the one EntityPsi reports, not
 * the class name. A missing EntityPsi or name returns null, so no search runs.
 */
package com.telsaria.jpql.ql.reference.search

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScopeUtil
import com.intellij.psi.search.PsiSearchHelper
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElementOfType

class EntitySearcher : JpqlQuerySearcherBase() {
  override fun getSearchDetails(elementToSearch: PsiElement): SearchDetails? {
    val searchHelper = PsiSearchHelper.getInstance(elementToSearch.project)

    val psiClass = elementToSearch.toUElementOfType<UClass>()?.javaPsi?.takeIf { EntityUtil.isEntity(it) } ?: return null
    val jpaEntity = EntityPsi.getInstance(psiClass) ?: return null

    val searchScope = GlobalSearchScopeUtil.toGlobalSearchScope(
            searchHelper.getUseScope(psiClass),
            elementToSearch.project
    )
    return SearchDetails(jpaEntity.name ?: return null, searchScope)
  }
}
