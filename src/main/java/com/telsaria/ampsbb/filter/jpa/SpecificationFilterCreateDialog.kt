/*
 * Dialog for creating a JPA Specification filter. Each read of entityFilterCreator asks
 * SpecificationFilterCreator for an instance matching the project and the source language
 * currently selected in the dialog's radio buttons.
 */
package com.telsaria.ampsbb.filter.jpa

import com.telsaria.ampsbb.filter.EntityFilterCreateDialog
import com.telsaria.ampsbb.filter.EntityFilterCreator
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class SpecificationFilterCreateDialog(project: Project,
                                      directory: PsiDirectory
) : EntityFilterCreateDialog(
        project,
        directory,
        SpringBundle.message("new.jpa.specification.filter")
) {

    override val entityFilterCreator: EntityFilterCreator? get() {
        return SpecificationFilterCreator.getInstance(project,
                languageRadioButtonPanel.sourceLanguage().language)
    }
}
