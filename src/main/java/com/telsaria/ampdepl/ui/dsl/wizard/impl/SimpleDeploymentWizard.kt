/*
 * Hosts the steps collected by WizardImpl in an AbstractWizard dialog, and makes Next and Back
 * skip steps that are currently hidden. Each step's visibility listener refreshes the wizard
 * buttons, so the buttons follow visibility changes made while the dialog is open.
 */
package com.telsaria.ampdepl.ui.dsl.wizard.impl

import com.intellij.ide.wizard.AbstractWizard
import com.intellij.ide.wizard.Step
import com.intellij.openapi.project.Project

class SimpleDeploymentWizard(project: Project,
                             title: String = "",
                             wizardConfig : WizardImpl) : AbstractWizard<Step>(title, project) {

    init {
        wizardConfig.steps.forEach {
            // Without this listener the buttons would keep their old state after a step is shown
            // or hidden.
            it.addVisibilityListener { updateWizardButtons() }
            addStep(it)
        }
        // Called only after every step is added, so the dialog is set up with the full step list.
        init()
    }

    // Skips hidden steps; stays on the current step if no visible one follows.
    override fun getNextStep(step: Int): Int {
        val stepCount = mySteps.size
        var nextStepIdx = step + 1
        while (nextStepIdx < stepCount) {
            val nextStep = mySteps[nextStepIdx]
            // Steps that are not WizardStepImpl count as visible; for steps [A, B hidden, C],
            // getNextStep(0) gives 2, and if C were hidden too it would give 0.
            if (nextStep !is WizardStepImpl || nextStep.isVisible) {
                break;
            }

            nextStepIdx++
        }

        // Returning the same index signals that there is nowhere to move.
        if (nextStepIdx >= stepCount) {
            return step;
        }

        return nextStepIdx;
    }

    // Skips hidden steps; stays on the current step if no visible one precedes.
    override fun getPreviousStep(step: Int): Int {
        var prevStepIdx : Int = step - 1
        while (prevStepIdx >= 0) {
            val prevStep = mySteps[prevStepIdx]
            // For steps [A, B hidden, C], getPreviousStep(2) gives 0.
            if (prevStep !is WizardStepImpl || prevStep.isVisible) {
                break;
            }

            prevStepIdx--
        }

        if (prevStepIdx < 0) {
            return step;
        }

        return prevStepIdx;
    }

    /**
     * No help topic is attached to the wizard.
     */
    override fun getHelpID(): Nothing? = null
}
