/*
 * Turns a RememberMeModel into the rememberMe call of an HttpSecurity chain. doConfigure writes
 * nothing, so the whole setup lives in the chain. buildHttpSecurity clears and recreates the
 * block. It then writes either a lone disable or, in a fixed order, the model's set flags, string
 * values, validity and bean references.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

/**
 * Writes the rememberMe block of the HttpSecurity chain from a RememberMeModel; settings left
 * blank keep Spring's defaults and are not written.
 */
class RememberMeConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent),
        HttpSecurityBuilder<RememberMeModel> {

    /**
     * Nothing goes into property sources for remember-me. buildHttpSecurity writes all of it.
     */
    override fun doConfigure() {
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Bean references need the containing class, so a method outside one leaves the chain
        // unchanged.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // Only the first model is read; an empty collection throws.
        val model = models.first() as RememberMeModel

        project.service<SecurityService>().securityWriter(uMethod, "rememberMe") {
            // The block is rewritten from the model, so settings not in the model are dropped.
            clearConfiguration()
            createConfiguration()

            // A disabled model writes only disable, and any other fields it carries are ignored.
            if (model.disabled) {
                write("disable")
                return@securityWriter
            }

            // Flags are written only when true. For example, useSecureCookie false with
            // alwaysRemember true yields just alwaysRemember.
            if (model.useSecureCookie) write("useSecureCookie") { true }
            if (model.alwaysRemember) write("alwaysRemember") { true }
            // Strings go through writeQuoted, and empty or whitespace-only values write nothing.
            if (model.rememberMeParameter.isNotBlank()) writeQuoted("rememberMeParameter") { model.rememberMeParameter }
            if (model.rememberMeCookieName.isNotBlank()) writeQuoted("rememberMeCookieName") { model.rememberMeCookieName }
            if (model.rememberMeCookieDomain.isNotBlank()) writeQuoted("rememberMeCookieDomain") { model.rememberMeCookieDomain }
            if (model.key.isNotBlank()) writeQuoted("key") { model.key }
            // A null validity writes nothing. A value such as 3600 is passed through toString,
            // unquoted, unlike the strings above.
            model.tokenValiditySeconds?.let { seconds -> write("tokenValiditySeconds") { seconds.toString() } }

            // A bean whose reference cannot be created is left out.
            model.userDetailsService?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("userDetailsService") { ref } }
            }
            model.tokenRepository?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("tokenRepository") { ref } }
            }
            model.authenticationSuccessHandler?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("authenticationSuccessHandler") { ref } }
            }
            model.rememberMeServices?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("rememberMeServices") { ref } }
            }
        }
    }
}
