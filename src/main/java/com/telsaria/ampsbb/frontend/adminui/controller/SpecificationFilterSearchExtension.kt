/*
 * Extension point for contributing specification-filter lookups; SpecificationFilterSearch queries
 * every registered implementation and unions their results.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope

interface SpecificationFilterSearchExtension {
    fun findFiltersForEntity(entityPsi: PsiClass, searchScope: GlobalSearchScope): Set<PsiClass>

    companion object {
        val EP: ExtensionPointName<SpecificationFilterSearchExtension> = ExtensionPointName.create("com.telsaria.ampsbb.frontend.adminui.specificationFilterSearchExtension")
    }
}
