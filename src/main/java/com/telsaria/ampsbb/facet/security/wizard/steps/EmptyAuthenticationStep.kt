/*
 * Supplies a placeholder authorization step with an empty panel and a blank caption, so validation
 * returns whatever the empty panel reports.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.facet.security.wizard.SecurityConfigurationWizard
import com.telsaria.ampsbb.facet.security.wizard.SecurityWizardStep
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

class EmptyAuthenticationStep(wizard: SecurityConfigurationWizard) : SecurityWizardStep(wizard), AuthorizationStep {
    private val panel = panel { }

    override fun getComponent(): JComponent = panel

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    /**
     * Committing adds no security model, whatever finishChosen is.
     */
    override fun _commit(finishChosen: Boolean) { }

    override fun getPreferredFocusedComponent(): JComponent? = panel.preferredFocusedComponent
    
    override val caption: String get() = ""
}
