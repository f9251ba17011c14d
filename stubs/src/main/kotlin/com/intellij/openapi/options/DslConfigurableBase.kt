// Stand-in for the IntelliJ Platform's DslConfigurableBase: a settings component built with the Kotlin UI DSL, with a
// disposable that lives while its UI does.
package com.intellij.openapi.options

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.JComponent

abstract class DslConfigurableBase : DialogPanelUnnamedConfigurableBase() {
    protected var disposable: Disposable? = null
        private set

    override fun createComponent(): JComponent {
        if (disposable == null) disposable = Disposer.newDisposable()
        return super.createComponent()
    }

    override fun disposeUIResources() {
        disposable?.let { Disposer.dispose(it) }
        disposable = null
        super.disposeUIResources()
    }
}
