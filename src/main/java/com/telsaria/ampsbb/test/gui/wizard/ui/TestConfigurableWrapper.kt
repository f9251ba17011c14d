/*
 * Adapts a TestConfigurable to the platform's NamedConfigurable so it can sit in a master-detail
 * tree. Display name, icon, slogan, modified state and apply are forwarded to the wrapped
 * configurable, and its model serves as the editable object.
 */
package com.telsaria.ampsbb.test.gui.wizard.ui

import com.telsaria.ampsbb.test.TestConfigurable
import com.telsaria.ampsbb.test.model.TestModel
import com.intellij.openapi.Disposable
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.util.ui.JBEmptyBorder
import com.intellij.util.ui.UIUtil

import javax.swing.Icon
import javax.swing.JComponent

class TestConfigurableWrapper<T: TestModel>(
    val configurable: TestConfigurable<T>,
    val disposable: Disposable,
    val isTestContextNode: Boolean = false
) : NamedConfigurable<T>() {

    /**
     * Built on first access, so createComponent runs once per wrapper; a DialogPanel result has
     * its validators registered against disposable.
     */
    private val panel by lazy {
        configurable.createComponent()?.also {
            (it as? DialogPanel)?.registerValidators(disposable)
        }
    }

    override fun isModified(): Boolean {
        return configurable.isModified
    }

    override fun setDisplayName(name: String?) {}

    override fun getBannerSlogan(): String? {
        return configurable.getBannerSlogan()
    }

    fun validateAll(): List<ValidationInfo> {
        return configurable.validateAll()
    }

    override fun apply() {
        configurable.apply()
    }

    override fun getDisplayName(): String {
        return configurable.displayName
    }

    override fun getIcon(expanded: Boolean): Icon? {
        return configurable.getIcon(expanded)
    }

    fun getHelpId(): String? {
        return configurable.getHelpId()
    }

    override fun getEditableObject(): T {
        return configurable.getModel() as T
    }

    override fun createOptionsPanel(): JComponent {
        // When the configurable gives no component, an empty DSL panel is shown, so the result is
        // never null.
        return panel?.apply { border = JBEmptyBorder(UIUtil.getRegularPanelInsets()) }
            ?: com.intellij.ui.dsl.builder.panel { }
    }
}
