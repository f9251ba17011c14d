// Stand-in for the IntelliJ Platform's DialogPanelUnnamedConfigurableBase: a settings component that is a DialogPanel,
// applied and reset through the panel's bindings.
package com.intellij.openapi.options

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent

abstract class DialogPanelUnnamedConfigurableBase : UnnamedConfigurable {
    private var panel: DialogPanel? = null

    abstract fun createPanel(): DialogPanel

    protected fun getPanel(): DialogPanel = panel ?: createPanel().also { panel = it }

    override fun createComponent(): JComponent = getPanel()

    override fun isModified(): Boolean = panel?.isModified() ?: false

    override fun apply() {
        panel?.apply()
    }

    override fun reset() {
        panel?.reset()
    }

    override fun disposeUIResources() {
        panel = null
    }
}
