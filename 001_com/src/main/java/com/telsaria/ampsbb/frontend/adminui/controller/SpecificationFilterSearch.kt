package com.telsaria.ampsbb.frontend.adminui.controller

import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock

object SpecificationFilterSearch {
    @RequiresReadLock
    fun findFiltersForEntity(entityPsi: PsiClass, searchScope: GlobalSearchScope): Set<PsiClass> {
        // Merges results from every registered extension; the set drops a filter found by more
        // than one, and no extensions gives an empty set.
        return SpecificationFilterSearchExtension.EP.extensions.asSequence()
            .flatMap { extension ->
                extension.findFiltersForEntity(entityPsi, searchScope)
            }
            .toSet()
    }
}
