/*
 * Writes a "headers" security configuration onto a method from the first model in the collection,
 * which is cast to HeaderConfigurationModel. Inside the securityWriter block the existing
 * configuration is cleared and recreated. Then either a lone disable call is written, or defaults
 * are disabled with explicit per-header opt-ins, followed by frame options, referrer and
 * permissions policies and custom header writers. doConfigure is empty, so buildHttpSecurity
 * produces all of the output.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.header.FrameOptions
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class HeaderConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null,
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<HeaderConfigurationModel> {

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Nothing is written when the method has no containing class, because header writer bean
        // references are created against that class.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // An empty collection makes first() throw, and a model of another type fails the cast.
        val model = models.first() as HeaderConfigurationModel
        project.service<SecurityService>().securityWriter(uMethod, "headers") {
            clearConfiguration()
            createConfiguration()

            // Disabled overrides every other flag: return@securityWriter leaves only the lambda,
            // so none of the later writes happen.
            if (model.disabled) {
                write("disable")
                return@securityWriter
            }

            // The content-type, XSS, cache-control and HSTS flags are only written in this branch.
            // When defaults stay on, they are ignored.
            if (model.disableDefaults) {
                write("defaultsDisabled")

                if (model.contentTypeOptions) {
                    write("contentTypeOptions")
                }
                if (model.xssProtection) {
                    write("xssProtection")
                }
                if (model.cacheControl) {
                    write("cacheControl")
                }
                if (model.hsts) {
                    write("httpStrictTransportSecurity")
                }

                // With defaults disabled, any frame option except DISABLED must be written
                // explicitly. In the else branch it is written only when it differs from the
                // default.
                if (model.frameOptions != FrameOptions.DISABLED) {
                    write("frameOptions", model.frameOptions.method)
                }
            } else if (!model.frameOptions.isDefault) {
                write("frameOptions", model.frameOptions.method)
            }

            if (!model.refererPolicy.isDefault) {
                write("referrerPolicy", "policy") {
                    model.refererPolicy.toValue()
                }
            }

            // A blank policy such as "  " writes nothing.
            if (model.permissionPolicy.isNotBlank()) {
                writeQuoted("permissionsPolicy", "policy") {
                    model.permissionPolicy
                }
            }

            // Writers whose bean reference comes back null are skipped without a write.
            model.headerWriters.forEach {
                createAndGetBeanReference(it, configurationClass)?.also { headerWriter ->
                    write("addHeaderWriter") { headerWriter }
                }
            }
        }
    }

    override fun doConfigure() {
    }
}
