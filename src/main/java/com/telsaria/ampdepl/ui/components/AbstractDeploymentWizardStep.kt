/*
 * Base wizard step whose content is a component built by subclasses. When that component is a
 * DialogPanel, its validators are registered against the step, and its validateAll results become
 * the step's whole validation, since commit does nothing and isComplete is always true.
 */
package com.telsaria.ampdepl.ui.components

import com.intellij.ide.wizard.AbstractWizardStepEx
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import javax.swing.JComponent

@Suppress("JoinDeclarationAndAssignment")
abstract class AbstractDeploymentWizardStep(
        @NlsContexts.DialogTitle title: String? = null
) : AbstractWizardStepEx(title) {

    private var myDialogPanel: DialogPanel? = null

    /**
     * Each call builds a fresh component and replaces the stored panel, so validation follows the
     * latest component.
     */
    final override fun getComponent(): JComponent {
        val c = createComponent()

        myDialogPanel = c as? DialogPanel
        myDialogPanel?.registerValidators(this)

        return c
    }

    abstract fun createComponent(): JComponent

    override fun getPreferredFocusedComponent(): JComponent? {
        return myDialogPanel?.preferredFocusedComponent
    }

    override fun commit(commitType: AbstractWizardStepEx.CommitType?) {
        // do nothing in commit, use ValidationInfo only
    }

    override fun isComplete(): Boolean = true

    fun validateAll(): List<ValidationInfo> {
        return myDialogPanel?.validateAll() ?: emptyList()
    }
}
