/*
 * Collects the steps declared in the wizard DSL, in declaration order.
 */
package com.telsaria.ampdepl.ui.dsl.wizard.impl

import com.telsaria.ampdepl.ui.dsl.wizard.Wizard
import com.telsaria.ampdepl.ui.dsl.wizard.WizardStep
import com.intellij.ui.dsl.builder.Panel

class WizardImpl : Wizard {
    private val mySteps = mutableListOf<WizardStepImpl>()

    /**
     * Read-only view of the live list, so steps added later also appear here.
     */
    val steps : List<WizardStepImpl>
        get() = mySteps

    override fun step(panelConfig: Panel.() -> Unit): WizardStep {
        // The panel is not built yet; only its config is stored.
        val step = WizardStepImpl(panelConfig)
        mySteps.add(step)
        return step
    }
}
