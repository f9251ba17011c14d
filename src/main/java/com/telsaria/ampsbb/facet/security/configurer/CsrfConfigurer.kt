/*
 * Writes the csrf section of an HttpSecurity configuration method from the first CsrfModel in the
 * given collection. doConfigure does nothing; all output happens in buildHttpSecurity through the
 * SecurityService writer. Bean-valued settings are resolved into references, which may create or
 * autowire code in the containing configuration class.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils

class CsrfConfigurer(
    model: SpringSecurityConfigurationModel,
    hModule: HModule,
    parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent), HttpSecurityBuilder<CsrfModel> {

    override fun doConfigure() {
    }

    /**
     * models must be non-empty with a CsrfModel first, or first() or the cast throws. Returns
     * without writing when the method has no containing class.
     */
    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        val configurationClass = UastUtils.getContainingUClass(uMethod) ?: return
        val csrfSettings = models.first() as CsrfModel
        val securityService = project.service<SecurityService>()
        securityService.securityWriter(uMethod, "csrf") { val builder = this
            // Clearing before creating replaces any existing csrf configuration instead of merging
            // into it.
            builder.clearConfiguration()
            builder.createConfiguration()

            // When disabled, only "disable" is written and every other csrf setting is ignored.
            if (csrfSettings.disabled) {
                builder.write("disable")
                return@securityWriter
            }

            if (csrfSettings.ignoringMatchers.isNotEmpty()) {
                // Boot 3 projects get ignoringRequestMatchers, others ignoringAntMatchers; both
                // write the matchers as a quoted array.
                if (SpringUtil.isBoot3(project)) {
                    builder.writeArrayQuoted("ignoringRequestMatchers") { csrfSettings.ignoringMatchers }
                } else {
                    builder.writeArrayQuoted("ignoringAntMatchers") { csrfSettings.ignoringMatchers }
                }
            }

            // Each bean setting goes through createAndGetBeanReference, which can add code to the
            // configuration class; a null reference skips writing that setting.
            csrfSettings.csrfTokenRepository?.let {
                val bean = createAndGetBeanReference(it, configurationClass)
                bean?.let { builder.write("csrfTokenRepository") { bean } }
            }

            csrfSettings.requireCsrfProtectionMatcher?.let {
                val bean = createAndGetBeanReference(it, configurationClass)
                bean?.let {
                    builder.write("requireCsrfProtectionMatcher") { bean }
                }
            }

            csrfSettings.sessionAuthenticationStrategy?.let {
                val bean = createAndGetBeanReference(it, configurationClass)
                bean?.let {
                    builder.write("sessionAuthenticationStrategy") { bean }
                }
            }
        }
    }
}
