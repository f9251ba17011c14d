/*
 * Shows a KafkaConfigurationView's panel as a wizard step. The step counts as complete from the
 * panel's validation, and on commit it applies the panel so the bound values are written back to
 * the view's model.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo

import javax.swing.JComponent

abstract class KafkaConfigurationStep(private val view: KafkaConfigurationView) :
    KafkaSerializationWizard.Step("Configuration Class") {
    companion object {
        const val ID = "ConfigurationStep"
    }

    private val panel: DialogPanel
        get() = view.panel

    override fun getComponent(): JComponent = panel

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent

    override fun getStepId(): Any = ID

    /**
     * An empty validation list counts as complete. One result whose okEnabled is false makes the
     * step incomplete.
     */
    override fun isComplete() = validateAll().all { it.okEnabled }

    override fun doCommit(commitType: AbstractWizardStepEx.CommitType) {
        panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()
}
