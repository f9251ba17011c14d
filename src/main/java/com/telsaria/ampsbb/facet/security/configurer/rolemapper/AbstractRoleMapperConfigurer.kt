/*
 * Adds a GrantedAuthoritiesMapper method to the class that contains the security method being
 * built. For Keycloak it also wires that method into the oauth2Login chain. buildHttpSecurity uses
 * the first OAuth provider model and asks the subclass for language-specific source text. It
 * inserts that text before the class's closing brace and reformats it. For Keycloak it then writes
 * the call through SecurityService.
 */
package com.telsaria.ampsbb.facet.security.configurer.rolemapper

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.configurer.HttpSecurityBuilder
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurationConfigurer
import com.telsaria.ampsbb.facet.security.configurer.SecurityConfigurer
import com.telsaria.ampsbb.security.oauth.OauthProviderModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

abstract class AbstractRoleMapperConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<OauthProviderModel> {

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Returns silently, changing nothing, when the method has no containing class or no OAuth
        // provider model is configured.
        val configurationClass = uMethod.getContainingUClass() ?: return
        val securityModel = model.securityModels.firstOrNull { it is OauthProviderModel } as? OauthProviderModel ?: return
        // The base name is passed along with the set of method names already in the class.
        val methodName = "userAuthoritiesMapper".ensureUniqueIn(configurationClass.methods.mapTo(mutableSetOf()) { it.name })
        val mapperBean = when (securityModel.provider) {
            OauthProvider.KEYCLOAK -> getKeyClockRoleMapperBean(methodName, securityModel.clientId)
            else -> roleMapperBean(methodName)
        }

        // If no TemplateHelper is found, no method is inserted, yet the Keycloak wiring below
        // still runs. Inserting at the closing brace offset places the method last, and
        // reformatting happens only when insertion returns an element.
        TemplateHelper.getInstance(configurationClass.navigationElement)
                ?.apply {
                    addElementToClass(configurationClass.javaPsi,
                            createMethodFromText(mapperBean, configurationClass),
                            getOrCreateRBrace(configurationClass.javaPsi)!!.startOffset)
                            ?.let { CodeStyleManager.getInstance(project).reformat(it) }
                }
        // Other providers get only the mapper method, with no reference to it in the security
        // chain.
        when (securityModel.provider) {
            OauthProvider.KEYCLOAK -> {
                project.service<SecurityService>()
                        .securityWriter(uMethod, "oauth2Login", "userInfoEndpoint", "userAuthoritiesMapper") {
                            // Uses the same methodName as the inserted method, so the call matches
                            // whatever name was chosen.
                            write { "$methodName()" }
                        }
            }
            else -> {}
        }

    }

    /**
     * Returns the complete source of the mapper method under the given name, for providers other
     * than Keycloak.
     */
    abstract fun roleMapperBean(methodName: String): String

    /**
     * Also receives the OAuth client id, so the template can embed it.
     */
    abstract fun getKeyClockRoleMapperBean(methodName: String, clientId: String): String
}
