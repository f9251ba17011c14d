/*
 * Base for the Terraform structure-tree sections. The nullable value is asserted non-null before
 * it reaches HSection, so a null value throws at construction. Update gives every section the
 * Terraform icon, plus the project's yellow file color as background when external.
 */
package com.telsaria.ampintellij.terraform.structuretree

import com.telsaria.ampintellij.terraform.AmplicodeTerraformIcons
import com.telsaria.ampintellij.ui.structure.HSection
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.project.Project
import com.intellij.ui.FileColorManager

@Suppress("LeakingThis")
abstract class BaseTerraformSection<T : Any>(
    project: Project,
    value: T?,
    val external: Boolean = false,
) : HSection<T>(project, value!!) {

    override fun update(presentation: PresentationData) {
        if (external) presentation.background = FileColorManager.getInstance(project).getColor("Yellow")
        presentation.setIcon(AmplicodeTerraformIcons.terraform)
    }
}
