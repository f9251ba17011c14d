/*
 * Lets the user pick or create a Spring Security UserDetailsManager bean as custom user storage,
 * through a BeanClassCreatorPanel placed in a validating dialog panel. Validation and the shown
 * component both come from that one panel. The model is not stored: each read of model builds a
 * new CustomUserStorage from the bean panel's current state.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanClassCreatorPanel
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.CustomUserStorage
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.telsaria.ampsbb.util.panelWithValidators
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo

class CustomUserStorageConfigurable(
        context: SecurityConfigurationContext,
        presentation: ConfigurationPresentation,
        initModel: ((CustomUserStorage) -> Unit)? = null
) : SecurityProviderConfigurableWithLibraries<CustomUserStorage>(context, presentation, initModel) {
    /**
     * The starting model is an empty CustomUserStorage with no bean chosen.
     */
    override fun buildInitialModel(): CustomUserStorage {
        return CustomUserStorage()
    }

    /**
     * This can be null; the default package passed to the bean panel is then null too.
     */
    private val securityExtension = SecurityConfigurationExtension.getInstanceOrNull(context.project)

    /**
     * This must be declared before panel, because property initializers run in order and panel's
     * builder uses beanPanel.
     */
    private val beanPanel = BeanClassCreatorPanel(context.module, "userStorage",
            "org.springframework.security.provisioning.UserDetailsManager",
            securityExtension?.getSpringSecurityClassDefaultPackage(context, presentation,
                            "org.springframework.security.provisioning.UserDetailsManager"))

    override fun setDisabled(value: Boolean) {
        
    }

    val panel = panelWithValidators(this) {
        row {
            cell(beanPanel)
        }
    }

    /**
     * Runs the validators that panelWithValidators attached to this panel, which hosts the bean
     * panel.
     */
    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    override fun panel(): DialogPanel {
        return panel
    }

    /**
     * Rebuilt on every access, so two reads can give different objects if the user edits in
     * between.
     */
    override val model: CustomUserStorage get() {
        return CustomUserStorage(beanPanel.createModel())
    }
}
