/*
 * Wraps a search scope, keeping its file checks from the base scope but reporting that searches
 * skip libraries and library sources.
 */
package com.telsaria.ampjpb.pojo

import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.GlobalSearchScope

class ProductionDelegatingGlobalSearchScope(baseScope: GlobalSearchScope) : DelegatingGlobalSearchScope(baseScope) {
    override fun isSearchInLibraries(): Boolean = false
    override fun isForceSearchingInLibrarySources(): Boolean = false
}
