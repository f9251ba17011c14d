/*
 * Adapts a SecurityProviderConfigurable to NamedConfigurable by forwarding the modification check,
 * apply, display name, icon, help id and validation to it and exposing its model as the editable
 * object.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityProviderConfigurable
import com.telsaria.ampsbb.security.SecurityModel
import com.intellij.openapi.ui.NamedConfigurable
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

class SecurityProviderConfigurationConfigurable<T : SecurityModel>(
    val configurable: SecurityProviderConfigurable<T>
) : NamedConfigurable<T>() {

    /**
     * Created once at construction and reused by createOptionsPanel, which falls back to an empty
     * JPanel when this is null.
     */
    val panel: JComponent? = configurable.createComponent()

    override fun isModified(): Boolean {
        return configurable.isModified()
    }

    /**
     * The display name always comes from the wrapped configurable, so a name passed here is not
     * stored.
     */
    override fun setDisplayName(name: String?) {
    }

    override fun getBannerSlogan(): String {
        return ""
    }

    fun getHelpId(): String? {
        return configurable.getHelpId()
    }

    fun validateAll(): List<ValidationInfo> {
        return configurable.validateAll()
    }

    override fun apply() {
        return configurable.apply()
    }

    override fun getDisplayName(): String {
        return configurable.getDisplayName()
    }

    /**
     * The expanded flag is not used, so both states show the same icon.
     */
    override fun getIcon(expanded: Boolean): Icon? {
        return configurable.getIcon()
    }

    override fun getEditableObject(): T {
        return configurable.model
    }

    override fun createOptionsPanel(): JComponent {
        return panel ?: JPanel()
    }
}
