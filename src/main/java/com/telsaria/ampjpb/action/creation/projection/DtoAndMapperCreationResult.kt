/*
 * Bundles the generated DTO classes with an optional mapper. asList returns the DTOs first, then
 * the mapper if there is one.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.psi.PsiClass

data class DtoAndMapperCreationResult(val dtoClasses: List<PsiClass>, val mapperClass: PsiClass?) {

    fun asList(): List<PsiClass> {
        return listOfNotNull(*dtoClasses.toTypedArray(), mapperClass)
    }
}
