/*
 * Callback for newly created classes. The two-argument form by default forwards to the
 * one-argument form and drops the model, so an implementer can override either one.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.action.creation.projection.DtoAndMapperModel
import com.intellij.psi.PsiClass

interface ClassCreateListener {

    fun created(dtoClass: PsiClass) { }
    fun created(dtoClass: PsiClass, dtoAndMapperModel: DtoAndMapperModel?) {
        created(dtoClass)
    }
}
