/*
 * Abstract wizard step whose identifier, SerializationStep.ID, is the one KafkaTemplateTypesStep
 * names as its next step. It shows the serialization panel and writes the panel back into its
 * bindings on every commit.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent

abstract class SerializationStep(private val view: KafkaSerializationView) : KafkaSerializationWizard.Step("Serialization") {

    companion object {
        const val ID = "SerializerStep"
    }

    private val panel: DialogPanel
        get() = view.panel

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    override fun getStepId(): Any = ID

    /**
     * The step is complete only while no validator returns a result with okEnabled false.
     */
    override fun isComplete(): Boolean = panel.validateAll().all { it.okEnabled }

    override fun doCommit(commitType: AbstractWizardStepEx.CommitType) {
        panel.apply()
    }

    override fun validateAll(): MutableList<ValidationInfo> {
        return panel.validateAll()
    }
}
