/*
 * Reads the rememberMe call of a security configuration class into a RememberMeModel, covering the
 * options and beans RememberMeConfigurer writes. There are three results. When no class in the
 * module configures rememberMe, the result is a model with DEFAULT source. When some class does
 * but the given one does not, the result is null. Otherwise the result is a model filled from the
 * block with its psiElement set.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.rememberme.RememberMeModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

/**
 * Reads the rememberMe block of an HttpSecurity configuration into a RememberMeModel.
 */
class RememberMeReader(project: Project) : HttpSecurityReader<RememberMeModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): RememberMeModel? {
        // A module that never configures rememberMe gets a model marked DEFAULT.
        if (!isConfiguredInModule(module, "rememberMe")) {
            return RememberMeModel().apply { source = SecurityModelSource.DEFAULT }
        }

        return securityReader(configurationClass, "rememberMe") {
            // Configured in the module, but not in this class.
            if (!isConfigured()) return@securityReader null

            val model = RememberMeModel()
            model.psiElement = lastMethodCall()?.sourcePsi

            // disable is recorded, but the other settings are still read, so a disabled model can
            // carry values the configurer skips.
            if (lastMethodCall("disable") != null)
                model.disabled = true

            readBoolean("useSecureCookie") { _, v -> model.useSecureCookie = v }
            readBoolean("alwaysRemember") { _, v -> model.alwaysRemember = v }
            readString("rememberMeParameter") { _, v -> model.rememberMeParameter = v }
            readString("rememberMeCookieName") { _, v -> model.rememberMeCookieName = v }
            readString("rememberMeCookieDomain") { _, v -> model.rememberMeCookieDomain = v }
            readString("key") { _, v -> model.key = v }
            // Validity is read as text and kept only when toLongOrNull parses it. "3600" sets
            // 3600, while text like 60 * 60 leaves the field unchanged.
            readString("tokenValiditySeconds") { _, v -> v.toLongOrNull()?.let { model.tokenValiditySeconds = it } }

            // Bean settings keep the text read, wrapped as BeanCreatorModel.OldValue. These are
            // the same fields RememberMeConfigurer hands to createAndGetBeanReference.
            readReference("userDetailsService") { _, v -> model.userDetailsService = BeanCreatorModel.OldValue(v) }
            readReference("tokenRepository") { _, v -> model.tokenRepository = BeanCreatorModel.OldValue(v) }
            readReference("authenticationSuccessHandler") { _, v -> model.authenticationSuccessHandler = BeanCreatorModel.OldValue(v) }
            readReference("rememberMeServices") { _, v -> model.rememberMeServices = BeanCreatorModel.OldValue(v) }

            model
        }
    }
}
