/*
 * Declares a factory for DTO creation dialogs that plugs in through an IntelliJ extension point;
 * callers reach it through INSTANCE.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

interface DtoDialogProvider {
    fun dtoCreateDialog(
            project: Project,
            directory: PsiDirectory,
            requireMapperClass: Boolean = false
    ): DtoCreateDialog?
    
    companion object {
        // Picks the first registered extension when the companion initializes; first() throws
        // NoSuchElementException if none is registered.
        val INSTANCE: DtoDialogProvider = ExtensionPointName.create<DtoDialogProvider>("com.telsaria.ampjpb.dtoDialogProvider").extensionList.first()
    }
}
