// Stand-in for the IntelliJ Platform's BoundCompositeConfigurable: a settings page with pages of others inside, all
// applied and reset together.
package com.intellij.openapi.options

import com.intellij.ui.dsl.builder.Panel

abstract class BoundCompositeConfigurable<T : UnnamedConfigurable>(displayName: String, helpTopic: String? = null) :
    BoundConfigurable(displayName, helpTopic) {

    abstract fun createConfigurables(): List<T>

    val configurables: List<T> by lazy { createConfigurables() }

    override fun isModified(): Boolean = super.isModified() || configurables.any { it.isModified }

    override fun apply() {
        super.apply()
        configurables.forEach { it.apply() }
    }

    override fun reset() {
        super.reset()
        configurables.forEach { it.reset() }
    }

    override fun disposeUIResources() {
        super.disposeUIResources()
        configurables.forEach { it.disposeUIResources() }
    }

    /** Places another page's content in this page. */
    protected fun Panel.appendDslConfigurable(configurable: UnnamedConfigurable) {
        if (configurable is UiDslUnnamedConfigurable) {
            with(configurable) { createContent() }
        } else {
            val component = configurable.createComponent() ?: return
            row { cell(component) }
        }
    }
}
