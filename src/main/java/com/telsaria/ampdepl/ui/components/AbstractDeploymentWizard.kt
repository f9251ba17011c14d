/*
 * Base deployment wizard that hides the help button and lets the user move on only as far as the
 * current step's validation allows. doValidateAll gets the step's ValidationInfo list and enables
 * Next only when every entry has okEnabled. proceedToNextStep runs that check, focuses the first
 * problem and shows the messages before deciding whether to advance.
 */
package com.telsaria.ampdepl.ui.components

import com.intellij.ide.wizard.AbstractWizardEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.wm.IdeFocusManager
import javax.swing.JComponent

abstract class AbstractDeploymentWizard(
    @NlsContexts.DialogTitle title: String,
    project: Project?,
    steps: List<@JvmWildcard AbstractDeploymentWizardStep>
) : AbstractWizardEx(title, project, steps) {

    override fun createSouthPanel(): JComponent {
        val panel = super.createSouthPanel()

        // Hide the help button
        helpButton.isVisible = false

        return panel!!
    }

    /**
     * With no results the wizard advances. With results it advances only when every one is
     * okEnabled, and it stays on the step when any result blocks.
     */
    override fun proceedToNextStep() {
        val validations = doValidateAll()

        val firstValidation = validations.firstOrNull()
        if (firstValidation != null) {
            val firstComponent = firstValidation.component
            if (firstComponent != null && firstComponent.isVisible) {
                // Focus moves only to a component that is visible.
                IdeFocusManager.getInstance(null).requestFocus(firstComponent, true)
            }

            updateErrorInfo(validations)
            startTrackingValidation()

            // If there is no errors then proceed
            if (validations.all { it.okEnabled }) {
                super.proceedToNextStep()
                return
            }
        } else {
            super.proceedToNextStep()
            return
        }
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // A step of any other type yields an empty list, which leaves Next enabled.
        val currentWizardStep = currentStepObject as? AbstractDeploymentWizardStep
        val validations = currentWizardStep?.validateAll() ?: emptyList()

        nextButton.isEnabled = validations.all { it.okEnabled }

        return validations
    }
}
