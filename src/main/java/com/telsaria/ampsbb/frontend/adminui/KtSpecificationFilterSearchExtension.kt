/*
 * Finds, for an entity class, the classes that declare Kotlin specification methods for it. Every
 * Kotlin function in the search scope is walked through the short-name index and converted to a
 * UAST method. For each method that passes isSpecificationMethodForEntity, the containing class's
 * Java PSI is collected.
 */
package com.telsaria.ampsbb.frontend.adminui

import com.telsaria.ampsbb.frontend.adminui.controller.SpecificationFilterSearchExtension
import com.telsaria.ampsbb.frontend.adminui.controller.isSpecificationMethodForEntity
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.kotlin.idea.stubindex.KotlinFunctionShortNameIndex
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass
import org.jetbrains.uast.toUElementOfType

class KtSpecificationFilterSearchExtension : SpecificationFilterSearchExtension {

    override fun findFiltersForEntity(entityPsi: PsiClass, searchScope: GlobalSearchScope): Set<PsiClass> {
        // LinkedHashSet keeps one entry per class, even when that class has several matching
        // methods, and preserves discovery order.
        val result = LinkedHashSet<PsiClass>()
        KotlinFunctionShortNameIndex.Helper.processAllElements(
            entityPsi.project,
            searchScope
        ) { function ->
            val specification = function
                .originalElement
                .toUElementOfType<UMethod>()
                ?.takeIf { it.isSpecificationMethodForEntity(entityPsi) }
            specification?.getContainingUClass()?.javaPsi?.also {
                result.add(it)
            }
            // Returning true continues the walk over all indexed functions.
            true
        }
        return result
    }
}
