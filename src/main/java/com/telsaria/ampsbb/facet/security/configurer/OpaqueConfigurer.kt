/*
 * Carries an opaque-token resource server setup into a project in two places. doConfigure takes
 * the first OpaqueModel from the configuration model and writes or removes its three property
 * values under one prefix, inside write(project). buildHttpSecurity reads the model it is handed
 * instead. Through SecurityService's securityWriter it rewrites the opaqueToken call nested in
 * oauth2ResourceServer, adding bean references for the optional authentication manager and
 * introspector.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.write
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.opaque.OpaqueModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

/**
 * Opaque token resource server: the introspection endpoint and client credentials go to the
 * spring.security.oauth2.resourceserver.opaque-token.* properties, the optional beans into the
 * oauth2ResourceServer.opaqueToken block of the HttpSecurity chain.
 */
class OpaqueConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<OpaqueModel> {

    override fun doConfigure() {
        // Without an OpaqueModel no properties are touched.
        val opaqueModel = model.securityModels.filterIsInstance<OpaqueModel>().firstOrNull() ?: return
        // The source is chosen once, before the write block, so all three keys land in the same
        // property source.
        val source = propertySource ?: getOrCreateDefaultPropertySource()
        write(project) {
            // Blank values remove the property.
            source.updateOrDeleteProperty("$PREFIX.introspection-uri") { opaqueModel.introspectionUri }
            source.updateOrDeleteProperty("$PREFIX.client-id") { opaqueModel.clientId }
            source.updateOrDeleteProperty("$PREFIX.client-secret") { opaqueModel.clientSecret }
        }
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Without a containing class no bean reference can be created, so the chain is left
        // unchanged.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // Only the first model is read; an empty collection throws.
        val model = models.first() as OpaqueModel

        project.service<SecurityService>().securityWriter(uMethod, "oauth2ResourceServer", "opaqueToken") {
            // opaqueToken is written into the oauth2ResourceServer call left after clearing, or a
            // new statement when there is none.
            clearConfiguration()
            write()

            // Each bean is written only when the model names one and a reference comes back for
            // the configuration class. A null reference drops that setter.
            model.authenticationManager?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("authenticationManager") { ref } }
            }
            model.introspector?.let {
                createAndGetBeanReference(it, configurationClass)?.also { ref -> write("introspector") { ref } }
            }
        }
    }

    private companion object {
        /**
         * Key prefix. For example "$PREFIX.client-id" expands to
         * spring.security.oauth2.resourceserver.opaque-token.client-id.
         */
        const val PREFIX = "spring.security.oauth2.resourceserver.opaque-token"
    }
}
