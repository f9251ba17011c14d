/*
 * Wizard step that hosts the key and value type panel and only lets the wizard move on when that
 * panel's validators pass. _init copies the current field text into the model and registers the
 * validators with this step. Every commit applies the fields again, and the next step is always
 * SerializationStep.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

class KafkaTemplateTypesStep(
    private val view: KafkaTemplateTypesView
) : KafkaSerializationWizard.Step("Types") {
    companion object {
        const val ID = "TypesStep"
    }

    private val panel: DialogPanel
        get() = view.panel

    override fun _init() {
        panel.apply()
        panel.registerValidators(this)
    }

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    override fun getPreviousStepId(): Any? {
        return null
    }

    override fun getStepId(): Any {
        return ID
    }

    override fun getNextStepId(): String {
        return SerializationStep.ID
    }

    /**
     * An empty validation list counts as complete, and a blank type field gives an error that
     * blocks the step.
     */
    override fun isComplete(): Boolean = panel.validateAll().all { it.okEnabled }

    override fun doCommit(commitType: AbstractWizardStepEx.CommitType) {
        panel.apply()
    }

    override fun validateAll(): MutableList<ValidationInfo> {
        return panel.validateAll()
    }
}
