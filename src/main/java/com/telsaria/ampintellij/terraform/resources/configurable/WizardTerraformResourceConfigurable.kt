/*
 * Base for Terraform resource configurables that collect input through a wizard dialog instead of
 * a single form. createWizard builds the wizard for the project under the dialog title and applies
 * dialogWidth. mainStep creates a step whose panel gets the header first, then the caller's
 * content.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.telsaria.ampdepl.ui.dsl.wizard.Wizard
import com.telsaria.ampdepl.ui.dsl.wizard.WizardStep
import com.telsaria.ampdepl.ui.dsl.wizard.wizard
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Panel

abstract class WizardTerraformResourceConfigurable<VM : TerraformResourceConfigurableViewModel>(
    project: Project,
    viewModel: VM
) : BaseTerraformResourceConfigurable<VM>(project, viewModel) {
    protected var dialogWidth = 500

    protected fun createWizard(init: Wizard.() -> Unit): AbstractWizard<Step> {
        return wizard(project, myDialogTitle ?: "", init).apply {
            // Only the width is overridden; the wizard keeps its own computed height.
            setSize(dialogWidth, size.height)
        }
    }

    protected fun Wizard.mainStep(
        panelConfig: Panel.() -> Unit
    ): WizardStep {
        // The header is configured before panelConfig, so the caller's rows appear below it.
        return step {
            configureHeaderPanel(this)
            panelConfig()
        }
    }
}
