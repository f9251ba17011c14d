/*
 * Extension point through which plugins react to each attribute element a DTO creator generates.
 * onEachCustomizer runs the callback on every registered extension in order and returns them.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

interface DtoCreatorCustomizer {

    fun afterAttributeCreated(createdAttribute: PsiElement, modelAttr: DtoAttributeModel)

    companion object {
        val EP_NAME: ExtensionPointName<DtoCreatorCustomizer> = ExtensionPointName("com.telsaria.ampjpb.dtoCreatorCustomizer")

        fun onEachCustomizer(customize: (DtoCreatorCustomizer) -> Unit) : Array<DtoCreatorCustomizer> {
            val extensions = EP_NAME.extensions
            extensions.forEach { customize(it) }
            return extensions
        }
    }
}
