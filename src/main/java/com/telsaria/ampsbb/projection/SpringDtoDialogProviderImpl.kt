/*
 * Supplies the dialog for creating a DTO. It returns null when JpaSectionUtils.needToShowDialog
 * reports true for PremPlace.DTO. Otherwise it builds a SpringBuddyDtoCreateDialog for the given
 * project, target directory and mapper-class flag.
 */
package com.telsaria.ampsbb.projection

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.action.creation.projection.DtoCreateDialog
import com.telsaria.ampjpb.action.creation.projection.DtoDialogProvider
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

/**
 * Spring implementation for [DtoDialogProvider].
 */
class SpringDtoDialogProviderImpl : DtoDialogProvider {
    override fun dtoCreateDialog(
        project: Project,
        directory: PsiDirectory,
        requireMapperClass: Boolean
    ): DtoCreateDialog? {
        if (JpaSectionUtils.needToShowDialog(project, PremPlace.DTO)) {
            // Callers get no dialog in this case, so they must handle a null result.
            return null
        }
        return SpringBuddyDtoCreateDialog(project, directory, requireMapperClass)
    }

}
