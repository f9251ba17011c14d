/*
 * Writes the sessionManagement section of an HttpSecurity configuration method from a
 * SessionManagementModel. doConfigure does nothing, so all the work happens when buildHttpSecurity
 * is called. The section is cleared and recreated, and then only settings that are non-default,
 * non-blank or set are written. A disabled model writes just disable. Concurrency options are
 * nested in one of two layouts chosen by the detected Spring Boot version. Strategy, registry and
 * handler objects become beans through createAndGetBeanReference and are referenced by the bean
 * name it returns.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.model.spring.security.SecurityClassWriter
import com.telsaria.ampsbb.security.session.SessionManagementModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.service
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class SessionManagementConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent),
        HttpSecurityBuilder<SessionManagementModel> {

    /**
     * Left empty because this configurer contributes only through buildHttpSecurity.
     */
    override fun doConfigure() {

    }

    /**
     * Returns early when the method has no containing class, since beans for strategies are
     * created against that class. Only the first element of models is used, cast to
     * SessionManagementModel, and an empty collection makes first throw.
     */
    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        val environmentClass = uMethod.getContainingUClass() ?: return
        val model = models.first() as SessionManagementModel

        project.service<SecurityService>().securityWriter(uMethod, "sessionManagement") {
            // Clearing before creating means that a second run replaces the earlier
            // sessionManagement settings instead of adding to them.
            clearConfiguration()
            createConfiguration()

            // Once disabled, no other setting from the model is written, even if it has a value.
            if (model.disabled) {
                write("disable")
                return@securityWriter
            }

            // Options equal to their default are skipped, so the generated code states only the
            // choices that differ.
            if (!model.sessionFixation.isDefault) {
                write("sessionFixation", model.sessionFixation.method)
            }

            if (!model.sessionCreationPolicy.isDefault)
                write("sessionCreationPolicy") { model.sessionCreationPolicy.toValue() }

            if (model.invalidSessionUrl.isNotBlank())
                writeQuoted("invalidSessionUrl") { model.invalidSessionUrl }

            if (model.enableSessionUrlRewriting)
                write("enableSessionUrlRewriting") { true }

            if (model.authErrorUrl.isNotBlank())
                writeQuoted("sessionAuthenticationErrorUrl") { model.authErrorUrl }

            // Spring Boot 3.1+ groups the concurrency settings under sessionConcurrency
            val version = SpringUtil.bootVersion(project)
            when {
                // Versions below 3.1 (for example 3.0.x), or no Spring Boot found, nest concurrency
                // settings under maximumSessions; 3.1 and later use sessionConcurrency.
                version == null || version < SpringVersion("3.1") -> {
                    writeSessionConcurrency(this, model, environmentClass)
                }
                else -> {
                    writeSessionConcurrencyBoot31(this, model, environmentClass)
                }
            }

            // Each bean-backed option is written only when createAndGetBeanReference returns a
            // name. A null result leaves that call out without any error.
            model.sessionAuthenticationStrategy?.let { strategy ->
                createAndGetBeanReference(strategy, environmentClass)?.also { beanName ->
                    write("sessionAuthenticationStrategy") { beanName }
                }
            }

            model.invalidSessionStrategy?.let { strategy ->
                createAndGetBeanReference(strategy, environmentClass)?.also { beanName ->
                    write("invalidSessionStrategy") { beanName }
                }
            }

            model.sessionFailureHandler?.let { strategy ->
                createAndGetBeanReference(strategy, environmentClass)?.also { beanName ->
                    write("sessionAuthenticationFailureHandler") { beanName }
                }
            }
        }
    }

    /**
     * Uses the pre-3.1 layout, where every concurrency option is nested under maximumSessions and
     * nothing is written unless maximumSessions is set. For example, a model with an expiredUrl
     * but a null maximumSessions produces no concurrency output here.
     */
    private fun writeSessionConcurrency(
            writer: SecurityClassWriter,
            model: SessionManagementModel,
            environmentClass: UClass
    ) {
        writer.apply {
            if (model.maximumSessions != null) {
                // toString on the count gives the literal value, so 1 is written as 1.
                write("maximumSessions") { model.maximumSessions.toString() }

                if (model.maximumSessionsPreventsLogin)
                    write("maximumSessions", "maxSessionsPreventsLogin") { true }

                if (model.expiredUrl.isNotBlank())
                    writeQuoted("maximumSessions", "expiredUrl") { model.expiredUrl }

                model.expiredSessionStrategy?.let {
                    createAndGetBeanReference(it, environmentClass)?.also { beanName ->
                        write("maximumSessions", "expiredSessionStrategy") { beanName }
                    }
                }

                model.sessionRegistry?.let {
                    createAndGetBeanReference(it, environmentClass)?.also { beanName ->
                        write("maximumSessions", "sessionRegistry") { beanName }
                    }
                }
            }
        }
    }

    /**
     * Uses the 3.1+ layout, where each option under sessionConcurrency is checked on its own.
     * Unlike writeSessionConcurrency, it writes maxSessionsPreventsLogin, expiredUrl and the bean
     * references even when maximumSessions is null.
     */
    private fun writeSessionConcurrencyBoot31(
            writer: SecurityClassWriter,
            model: SessionManagementModel,
            environmentClass: UClass
    ) {
        writer.apply {
            if (model.maximumSessions != null) {
                write("sessionConcurrency", "maximumSessions") { model.maximumSessions.toString() }
            }
            if (model.maximumSessionsPreventsLogin)
                write("sessionConcurrency", "maxSessionsPreventsLogin") { true }

            if (model.expiredUrl.isNotBlank())
                writeQuoted("sessionConcurrency", "expiredUrl") { model.expiredUrl }

            model.expiredSessionStrategy?.let {
                createAndGetBeanReference(it, environmentClass)?.also { beanName ->
                    write("sessionConcurrency", "expiredSessionStrategy") { beanName }
                }
            }

            model.sessionRegistry?.let {
                createAndGetBeanReference(it, environmentClass)?.also { beanName ->
                    write("sessionConcurrency", "sessionRegistry") { beanName }
                }
            }
        }
    }
}
