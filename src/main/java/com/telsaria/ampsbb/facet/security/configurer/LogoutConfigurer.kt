/*
 * Turns a LogoutModel into the logout section of a Spring Security HttpSecurity configuration
 * inside the method being edited. buildHttpSecurity finds the class that holds that method, then
 * passes a writer block to SecurityService, which emits one call for each option set in the model.
 * Handlers and matchers are written as bean references created in that class. An option whose
 * reference cannot be created is left out.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.logout.LogoutModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils

class LogoutConfigurer(model: SpringSecurityConfigurationModel, hModule: HModule, parent: SecurityConfigurer? = null) :
        SecurityConfigurationConfigurer(model, hModule, parent = parent), HttpSecurityBuilder<LogoutModel> {

    override fun doConfigure() {
    }

    /**
     * Only the first entry of models is read, and it must be a LogoutModel; an empty collection
     * makes first() throw.
     */
    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Bean references need a containing class, so a method outside any class produces no
        // output at all.
        val configurationClass = UastUtils.getContainingUClass(uMethod) ?: return
        val model = models.first() as LogoutModel

        project.service<SecurityService>().securityWriter(uMethod, "logout") {
            // The existing logout configuration is cleared and a fresh one is created before any
            // option is written.
            clearConfiguration()
            createConfiguration()

            // A disabled logout writes only disable and skips every other option below.
            if (model.disabled) {
                write("disable")
                return@securityWriter
            }

            if (model.clearAuthentication) {
                write("clearAuthentication") { true }
            }

            if (model.invalidateHttpSession) {
                write("invalidateHttpSession") { true }
            }

            // Blank or whitespace-only URLs are left out rather than written as empty strings.
            if (model.logoutUrl.isNotBlank()) {
                writeQuoted("logoutUrl") {
                    model.logoutUrl
                }
            }
            if (model.logoutSuccessUrl.isNotBlank()) {
                writeQuoted("logoutSuccessUrl") {
                    model.logoutSuccessUrl
                }
            }

            if (model.deleteCookies.isNotEmpty()) {
                writeArrayQuoted("deleteCookies") {
                    model.deleteCookies
                }
            }

            model.logoutRequestMatcher?.let {
                val reference = createAndGetBeanReference(it, configurationClass)
                if (reference != null) {
                    write("logoutRequestMatcher") {
                        reference
                    }
                }
            }

            when (model.handlerType) {
                SecurityHandlerType.STATUS -> {
                    // If no status is set, no success handler is written.
                    model.logoutSuccessHandlerStatus?.let { status ->
                        write("logoutSuccessHandler") {
                            // Java needs the new keyword for the constructor call and Kotlin does
                            // not. Both forms use fully qualified names, so status NOT_FOUND
                            // yields a call ending in
                            // org.springframework.http.HttpStatus.NOT_FOUND without needing
                            // imports.
                            if (SourceLanguage.from(uMethod.sourcePsi) == SourceLanguage.JAVA) {
                                "new org.springframework.security.web.authentication.logout." +
                                        "HttpStatusReturningLogoutSuccessHandler(" +
                                        "org.springframework.http.HttpStatus.${status.name})"
                            } else {
                                "org.springframework.security.web.authentication.logout." +
                                        "HttpStatusReturningLogoutSuccessHandler(" +
                                        "org.springframework.http.HttpStatus.${status.name})"
                            }
                        }
                    }
                }
                SecurityHandlerType.BEAN -> {
                    model.logoutSuccessHandler?.let {
                        val reference = createAndGetBeanReference(it, configurationClass)
                        if (reference != null) {
                            write("logoutSuccessHandler") {
                                reference
                            }
                        }
                    }
                }
            }

            // Each logout handler gets its own addLogoutHandler call, in list order.
            model.logoutHandlers.forEach {
                val reference = createAndGetBeanReference(it, configurationClass)
                if (reference != null) {
                    write("addLogoutHandler") {
                        reference
                    }
                }
            }

            // permitAll is added whenever a logout URL is set, so that URL can be reached without
            // authentication.
            if (model.logoutUrl.isNotEmpty()) {
                write("permitAll")
            }
        }
    }
}
