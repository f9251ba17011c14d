/*
 * Builds an OauthLoginModel describing the module's OAuth2 login setup, or returns null when there
 * is none. When the module configures "oauth2Login", securityReader walks that call chain in the
 * given configuration class, copying plain values as strings and handler or repository arguments
 * as BeanCreatorModel.OldValue references. Otherwise, a bare model marked with the DEFAULT source
 * is returned only when no HTTP builder is configured in the module and at least one OauthProvider
 * reader finds a model.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.model.spring.security.SecurityClassReader
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.oauth.OauthLoginModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass

class OauthLoginReader(project: Project): HttpSecurityReader<OauthLoginModel>(project) {
    override fun readModel(
        module: Module,
        configurationClass: UClass?
    ): OauthLoginModel? = if (isConfiguredInModule(module, "oauth2Login")) {
        securityReader(configurationClass, "oauth2Login") {
            // The module-level check can pass while this particular configuration class never
            // calls oauth2Login, so null is returned here.
            if (!isConfigured()) return@securityReader null

            OauthLoginModel().also { model ->
                val sourceExpression = lastMethodCall()
                model.psiElement = sourceExpression?.sourcePsi

                // A disable call only sets the flag; the remaining settings below are still read
                // into the model.
                val disabled = lastMethodCall("disable")
                if (disabled != null) model.disabled = true

                readString("loginPage") { _, it ->
                    model.loginPage = it
                }
                readString("failureUrl") { _, it ->
                    model.failureUrl = it
                }
                readString("loginProcessingUrl") { _, it ->
                    model.loginProcessingUrl = it
                }
                readString("defaultSuccessUrl") { _, it ->
                    model.defaultSuccessUrl = it
                }
                // Two names address a nested setting, here baseUri inside the
                // authorizationEndpoint block. authorizationEndpoint is also used below for two
                // references.
                readString("authorizationEndpoint", "baseUri") { _, it ->
                    model.authorizationEndpoint = it
                }
                readString("redirectionEndpoint", "baseUri") { _, it ->
                    model.redirectionEndpoint = it
                }
                // Reference-valued settings are wrapped in BeanCreatorModel.OldValue, unlike the
                // string settings above.
                readReference("authenticationDetailsSource") { _, it ->
                    model.authenticationDetailsSource = BeanCreatorModel.OldValue(it)
                }
                readReference("successHandler") { _, it ->
                    model.successHandler = BeanCreatorModel.OldValue(it)
                }
                readReference("failureHandler") { _, it ->
                    model.failureHandler = BeanCreatorModel.OldValue(it)
                }
                readReference("clientRegistrationRepository") { _, it ->
                    model.clientRegistrationRepository = BeanCreatorModel.OldValue(it)
                }
                readReference("authorizedClientRepository") { _, it ->
                    model.authorizedClientRepository = BeanCreatorModel.OldValue(it)
                }
                readReference("authorizedClientService") { _, it ->
                    model.authorizedClientService = BeanCreatorModel.OldValue(it)
                }
                readReference("tokenEndpoint", "accessTokenResponseClient") { _, it ->
                    model.accessTokenResponseClient = BeanCreatorModel.OldValue(it)
                }
                readReference("authorizationEndpoint", "authorizationRequestResolver") { _, it ->
                    model.authorizationRequestResolver = BeanCreatorModel.OldValue(it)
                }
                readReference("authorizationEndpoint", "authorizationRequestRepository") { _, it ->
                    model.authorizationRequestRepository = BeanCreatorModel.OldValue(it)
                }
                readReference("userInfoEndpoint", "userService") { _, it ->
                    model.userService = BeanCreatorModel.OldValue(it)
                }
                readReference("userInfoEndpoint", "oidcUserService") { _, it ->
                    model.oidcUserService = BeanCreatorModel.OldValue(it)
                }
                readReference("userInfoEndpoint", "userAuthoritiesMapper") { _, it ->
                    model.userAuthoritiesMapper = BeanCreatorModel.OldValue(it)
                }
            }
        }
    } else {
        // oauth2Login is not configured explicitly: if any OAuth provider is configured,
        // report a default oauth login model
        if (!isAnyHttpBuilderConfigured(module)) {
            // map creates a reader for every provider up front, but any stops calling readModels
            // at the first provider that returns a non-empty list.
            val providersConfigured = OauthProvider.values()
                .map { OauthProviderReader(it, project) }
                .any { it.readModels(module, configurationClass).isNotEmpty() }

            if (providersConfigured) {
                // Only source is set, so every URL and handler field keeps its default value.
                OauthLoginModel().also { it.source = SecurityModelSource.DEFAULT }
            } else {
                // No provider matched, so there is no OAuth login to report.
                null
            }
        } else null
    }
}
