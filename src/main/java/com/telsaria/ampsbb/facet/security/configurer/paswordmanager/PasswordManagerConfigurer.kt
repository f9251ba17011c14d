/*
 * Shared base for password management configurers, implementing only the chain side here.
 * buildHttpSecurity takes the first PasswordManagementModel. When that model names a change
 * password page, it rebuilds the passwordManagement block around a single quoted
 * changePasswordPage entry.
 */
package com.telsaria.ampsbb.facet.security.configurer.paswordmanager

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.CodeSnippetProvider
import com.telsaria.ampsbb.facet.security.configurer.HttpSecurityBuilder
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.PasswordManagementModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod

/**
 * Password management: the change password page goes into the passwordManagement block of the
 * HttpSecurity chain; the language-specific subclasses write the password encoder beans as a code
 * snippet of the configuration class.
 */
abstract class PasswordManagerConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), CodeSnippetProvider, HttpSecurityBuilder<PasswordManagementModel> {

    /**
     * No containing class is looked up, since nothing here creates bean references.
     */
    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Only the first model is read; an empty collection throws.
        val model = models.first() as PasswordManagementModel
        // Without a change password page there is nothing to write into the chain.
        if (model.changePasswordPage.isBlank()) return

        // A blank page returned above before any clearing, so in that case an existing
        // passwordManagement block stays untouched.
        project.service<SecurityService>().securityWriter(uMethod, "passwordManagement") {
            // Clearing before creating leaves changePasswordPage as the only setting written into
            // the block.
            clearConfiguration()
            createConfiguration()
            writeQuoted("changePasswordPage") { model.changePasswordPage }
        }
    }
}
