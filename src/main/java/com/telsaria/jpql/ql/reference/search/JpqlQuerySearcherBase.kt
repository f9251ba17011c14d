/*
 * Base for searches that find an element's usages inside JPQL query strings. A subclass maps the
 * element to a word and a scope, or to null to skip it. processQuery then asks the search
 * optimizer to look for that word, case-sensitively and only in string literals. The optimizer
 * reports the references found there that resolve to the element.
 */
package com.telsaria.jpql.ql.reference.search

import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.UsageSearchContext
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor

/**
 * The name to look for in JPQL queries and the scope to look in.
 */
data class SearchDetails(val name: String, val scope: GlobalSearchScope)

/**
 * Finds JPQL references to an element: the query strings holding its name are searched, and the
 * references in them that point to the element are reported. Runs inside a read action.
 */
abstract class JpqlQuerySearcherBase : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {

  /**
   * Null when the element is nothing JPQL can name, so no search is made.
   */
  abstract fun getSearchDetails(elementToSearch: PsiElement): SearchDetails?

  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val elementToSearch = queryParameters.elementToSearch
    val searchDetails = getSearchDetails(elementToSearch) ?: return
    // The consumer is not called here; the optimizer reports matches in a later pass over the
    // words it has collected.
    queryParameters.optimizer.searchWord(searchDetails.name, searchDetails.scope, UsageSearchContext.IN_STRINGS, true, elementToSearch)
  }
}
