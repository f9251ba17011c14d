/*
 * Finds specification filters for an entity and tests whether a method returns a Spring Data JPA
 * Specification for it. Filter lookup merges the sets returned by all registered extensions into
 * one, dropping duplicates. The method check accepts only a non-static, non-private, parameterless
 * method whose return type is Specification parameterized with exactly the given entity.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastVisibility

object SpecificationFilterSearch {
    @RequiresReadLock
    fun findFiltersForEntity(entityPsi: PsiClass, searchScope: GlobalSearchScope): Set<PsiClass> {
        return SpecificationFilterSearchExtension.EP.extensions.asSequence()
            .flatMap { extension ->
                extension.findFiltersForEntity(entityPsi, searchScope)
            }
            .toSet()
    }
}

fun UMethod.isSpecificationMethodForEntity(entityPsi: PsiClass): Boolean {
    return if (!isStatic && uastParameters.isEmpty() && visibility != UastVisibility.PRIVATE) {
        val returnType = returnType
        returnType != null && returnType.isSpecificationType(entityPsi)
    } else {
        false
    }
}

private fun PsiType.isSpecificationType(entityPsi: PsiClass): Boolean {
    if (this !is PsiClassType) {
        return false
    }
    val isSpecification = isSpecificationType
    if (!isSpecification) {
        return false
    }
    // Only the first type argument counts: a raw Specification yields null and so false, and
    // Specification<Dto> checked against entity Order resolves to Dto and also fails.
    val pc = (parameters.firstOrNull() as? PsiClassType)?.resolve()
    return pc == entityPsi
}

private val PsiClassType.isSpecificationType: Boolean
    get() = resolve()?.qualifiedName == "org.springframework.data.jpa.domain.Specification"

internal val PsiType.isSpecificationType: Boolean
    get() = if (this !is PsiClassType) {
        false
    } else {
        isSpecificationType
    }
