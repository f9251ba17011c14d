/*
 * Helpers for DTO classes: a dotted display name that includes the enclosing classes, and a lookup
 * of the entity behind a DTO or entity view.
 */
package com.telsaria.ampjpb.util

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.EntityViewSearcher
import com.intellij.psi.PsiClass

fun getDtoPresentationClassName(dtoClass: PsiClass): String {
    val parent = dtoClass.parent
    val dtoClassName = dtoClass.name?: ""
    // Recurses through enclosing classes, so a class Line nested in Order gives Order.Line. An
    // unnamed class contributes an empty segment.
    return (parent as? PsiClass)?.let { getDtoPresentationClassName(it) + "." + dtoClassName } ?: dtoClassName
}

fun findEntityFromDto(psiClass: PsiClass): PsiClass? {
    val project= psiClass.project
    return psiClass.cachedValue {
        // Asks the DTO service first and falls back to the entity view searcher. The lookup runs
        // inside cachedValue.
        EntityDtoService.getInstance(project).findEntityByDtoClass(psiClass) ?: EntityViewSearcher.getInstance(project).findEntityByEntityView(psiClass)
    }
}
