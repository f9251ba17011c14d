/*
 * Reads the formLogin section of an HTTP security configuration class into a FormLoginModel. When
 * formLogin is absent from the module, the result depends on other configuration: it is null if
 * any HTTP builder is configured or any OAuth provider yields models, and a DEFAULT model
 * otherwise. When formLogin is present, the call chain fills in login URLs, parameter names,
 * forward targets and three handler references.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class FormLoginReader(project: Project) : HttpSecurityReader<FormLoginModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): FormLoginModel? {
        if (!isConfiguredInModule(module, "formLogin")) {
            // The default form login is reported only when no other HTTP builder and no OAuth provider is configured
            val noInfluenceConfigured = isAnyHttpBuilderConfigured(module)
            // A true result from isAnyHttpBuilderConfigured ends the check here with null, before
            // any OAuth reader is built.
            if (noInfluenceConfigured) return null
            // One OauthProviderReader is built for each OauthProvider value. The any call stops at
            // the first reader that returns a non-empty list, so later providers are not read.
            val oauthReaders = OauthProvider.values().map { OauthProviderReader(it, project) }
            val oauthConfigured = oauthReaders.any { it.readModels(module, configurationClass).isNotEmpty() }
            return if (oauthConfigured) null else FormLoginModel().also { it.source = SecurityModelSource.DEFAULT }
        }
        return securityReader(configurationClass, "formLogin") {
            if (!isConfigured()) {
                return@securityReader null
            }
            val model = FormLoginModel()
            // The model is anchored to the source element of the last call found, and the anchor
            // stays null when there is none.
            model.psiElement = (lastMethodCall())?.sourcePsi
            if (lastMethodCall("disable") != null) {
                model.disabled = true
            }
            // The loginPage argument is stored as loginUrl, while every other string is stored
            // under its own method's name.
            readString("loginPage") { _, it ->
                model.loginUrl = it
            }
            readString("usernameParameter") { _, it ->
                model.usernameParameter = it
            }
            readString("passwordParameter") { _, it ->
                model.passwordParameter = it
            }
            readString("failureUrl") { _, it ->
                model.failureUrl = it
            }
            readString("defaultSuccessUrl") { _, it ->
                model.defaultSuccessUrl = it
            }
            readString("loginProcessingUrl") { _, it ->
                model.loginProcessingUrl = it
            }
            readString("failureForwardUrl") { _, it ->
                model.failureForwardUrl = it
            }
            readString("successForwardUrl") { _, it ->
                model.successForwardUrl = it
            }
            readReference("authenticationDetailsSource") { _, it ->
                model.authenticationDetailsSource = BeanCreatorModel.OldValue(it)
            }
            readReference("successHandler") { _, it ->
                model.successHandler = BeanCreatorModel.OldValue(it)
            }
            readReference("failureHandler") { _, it ->
                model.failureHandler = BeanCreatorModel.OldValue(it)
            }
            model
        }
    }
}
