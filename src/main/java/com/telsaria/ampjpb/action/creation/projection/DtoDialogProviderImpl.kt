/*
 * Default extension implementation: builds a DtoCreateDialog for the target directory and passes
 * requireMapperClass on, unless the DTO premium check intervenes.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

open class DtoDialogProviderImpl : DtoDialogProvider {
    override fun dtoCreateDialog(
            project: Project,
            directory: PsiDirectory,
            requireMapperClass: Boolean
    ): DtoCreateDialog? {
        // Returns null instead of a dialog whenever needToShowDialog reports true for
        // PremPlace.DTO.
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.DTO)) return null
        return DtoCreateDialog(project, directory, requireMapperClass)
    }
}
