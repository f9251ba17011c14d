/*
 * Writes the anonymous section of an HTTP security setup into the given method, using only the
 * first model of the collection passed in, while doConfigure does nothing. Everything happens
 * inside one securityWriter block, which clears and recreates the anonymous configuration. It then
 * writes either disable alone, or whichever of the key, authorities, provider and filter the model
 * holds.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class AnonymousConfigurer(model: SpringSecurityConfigurationModel,
                          hModule: HModule,
                          parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<AnonymousModel> {

    override fun doConfigure() {
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // No bean reference can be made without a containing class, so nothing is written in that
        // case.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // An empty collection makes first() throw, and an element of another type makes the cast
        // throw.
        val model = models.first() as AnonymousModel

        project.service<SecurityService>()
            .securityWriter(uMethod, "anonymous") {
                clearConfiguration()
                createConfiguration()
                // A disabled model ends after disable, so a key, authorities or beans set on it
                // are not written.
                if (model.disabled) {
                    write("disable")
                    return@securityWriter
                }
                // A blank key is left out rather than written as an empty quoted value.
                if (model.key.isNotBlank()) {
                    writeQuoted("key") { model.key }
                }
                if (model.authorities.isNotEmpty()) {
                    writeArrayQuoted("authorities") { model.authorities }
                }
                // The provider and the filter are each written only when a bean reference can be
                // created for them in the configuration class, and a null reference skips that
                // entry.
                model.authenticationProvider?.let { authenticationProvider ->
                    createAndGetBeanReference(authenticationProvider, configurationClass)?.let { ref ->
                        write("authenticationProvider") { ref }
                    }
                }
                model.authenticationFilter?.let { authenticationFilter ->
                    createAndGetBeanReference(authenticationFilter, configurationClass)?.let { ref ->
                        write("authenticationFilter") { ref }
                    }
                }
            }
    }
}
