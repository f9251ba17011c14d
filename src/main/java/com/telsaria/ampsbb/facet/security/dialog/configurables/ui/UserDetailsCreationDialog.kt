/*
 * Adds one check to the inherited validation of the entity creation dialog: an ID type must be
 * selected. The parent's results are copied into a mutable list. If no ID type is chosen, an error
 * pointing at that field is appended.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables.ui

import com.telsaria.ampjpb.action.creation.entity.EntityCreationDialog
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory

class UserDetailsCreationDialog(
    project: Project,
    directory: PsiDirectory,
    className: String
) : EntityCreationDialog(project, directory, className) {
    override fun doValidateAll(): MutableList<ValidationInfo> {
        val validationResult = super.doValidateAll().toMutableList()
        if (idTypeField.selectedItem == null) {
            validationResult.add(
                ValidationInfo(SpringBundle.message("security.user-storage.id.required"), idTypeField)
            )
        }
        return validationResult
    }
}
