/*
 * Builds a LogoutModel describing the logout settings of a module's HTTP security configuration.
 * If the module configures no logout, it returns a model marked as coming from defaults. Otherwise
 * securityReader walks the logout call chain in the given class and fills the model from each
 * recognised call.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.logout.LogoutModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class LogoutReader(project: Project) : HttpSecurityReader<LogoutModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): LogoutModel? {
        // When the module has no "logout" configuration, a default-sourced model is returned even
        // if configurationClass is null.
        if (!isConfiguredInModule(module, "logout")) {
            val logoutModel = LogoutModel()
            logoutModel.source = SecurityModelSource.DEFAULT
            return logoutModel
        }

        return securityReader(configurationClass, "logout") {
            if (!isConfigured()) {
                // Null here means this class has no logout block, unlike the module-level default
                // case above.
                return@securityReader null
            }

            val logoutModel = LogoutModel()

            // Stays null when the chain has no last call.
            logoutModel.psiElement = lastMethodCall()?.sourcePsi

            val disabled = lastMethodCall("disable")
            // Only the presence of disable() matters, and disabled is never reset to false here.
            if (disabled != null) {
                logoutModel.disabled = true
            }

            readBoolean("clearAuthentication") { _, value ->
                logoutModel.clearAuthentication = value
            }

            readBoolean("invalidateHttpSession") { _, value ->
                logoutModel.invalidateHttpSession = value
            }

            readString("logoutUrl") { _, value ->
                logoutModel.logoutUrl = value
            }

            readString("logoutSuccessUrl") { _, value ->
                logoutModel.logoutSuccessUrl = value
            }

            readStrings("deleteCookies") { _, value ->
                logoutModel.deleteCookies = value
            }

            readReference("logoutRequestMatcher") { _, value ->
                logoutModel.logoutRequestMatcher = BeanCreatorModel.OldValue(value)
            }

            readReference("logoutSuccessHandler") { _, value ->
                logoutModel.logoutSuccessHandler = BeanCreatorModel.OldValue(value)
            }

            readReferences("addLogoutHandler") { beans ->
                logoutModel.logoutHandlers = beans.map {
                    // Each addLogoutHandler entry keeps only the second element of its pair,
                    // wrapped as an OldValue.
                    BeanCreatorModel.OldValue(it.second)
                }
            }

            logoutModel
        }
    }
}
