/*
 * Turns a field chosen for find-usages into the name and scope that the base searcher looks for in
 * JPQL queries, or returns null to skip the field. The field must resolve through UAST to a field
 * of an entity class. The scope is the owning class's use scope, converted to a global scope.
 */
package com.telsaria.jpql.ql.reference.search

import com.telsaria.ampjpb.util.EntityUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScopeUtil
import com.intellij.psi.search.PsiSearchHelper
import org.jetbrains.uast.UField
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElementOfType

class EntityAttributeSearcher : JpqlQuerySearcherBase() {
  override fun getSearchDetails(elementToSearch: PsiElement): SearchDetails? {
    val searchHelper = PsiSearchHelper.getInstance(elementToSearch.project)

    val uField = elementToSearch.toUElementOfType<UField>() ?: return null
    val parentUClass = uField.getContainingUClass() ?: return null
    if (!EntityUtil.isEntity(parentUClass.javaPsi))
      return null

    val psiElement = uField.javaPsi as? PsiField ?: return null

    val isJpaAttribute = isJpaEntityAttribute(psiElement)
    if (!isJpaAttribute) return null

    val searchScope = GlobalSearchScopeUtil.toGlobalSearchScope(searchHelper.getUseScope(parentUClass.javaPsi),
            elementToSearch.project)
    return SearchDetails(uField.name, searchScope)
  }

  /**
   * Static fields and fields with the Java transient modifier hold no persistent state, so they
   * are not treated as entity attributes.
   */
  private fun isJpaEntityAttribute(psiField: PsiField): Boolean {
    if (psiField.hasModifierProperty(PsiModifier.STATIC)) return false
    if (psiField.hasModifierProperty(PsiModifier.TRANSIENT)) return false
    return true
  }
}
