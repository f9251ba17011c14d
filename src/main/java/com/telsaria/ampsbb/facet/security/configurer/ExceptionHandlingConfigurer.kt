/*
 * Writes an exception-handling section into the security configuration method given as a UAST
 * method, using the first ExceptionHandlingModel from the supplied collection. buildHttpSecurity
 * finds the enclosing class, then passes a block to the project's SecurityService writer under the
 * "exceptionHandling" key, where the old section is cleared and created again before any entries
 * are written. A disabled model writes only "disable". Otherwise the access-denied page, the
 * access-denied handler bean and an authentication entry point chosen by the model's handler type
 * are written.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.exception.ExceptionHandlingModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class ExceptionHandlingConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent),
        HttpSecurityBuilder<ExceptionHandlingModel> {

    override fun doConfigure() {
        // Nothing to configure here
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Without an enclosing class nothing is written, because bean references below are created
        // against that class.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // Only the first element is read: an empty collection throws NoSuchElementException, and
        // an element of another type throws ClassCastException.
        val model = models.first() as ExceptionHandlingModel
        project.service<SecurityService>().securityWriter(uMethod, arrayOf("exceptionHandling")) {
            // Delete old exception handling and create new
            clearConfiguration()
            createConfiguration()

            // A disabled model short-circuits everything else, so page, handler and entry point
            // values are ignored even when set.
            if (model.disabled) {
                write(arrayOf("disable"), true)
            } else {
                // isNullOrBlank skips null, empty and whitespace-only pages alike.
                if (!model.accessDeniedPage.isNullOrBlank()) {
                    writeQuoted(arrayOf("accessDeniedPage")) { model.accessDeniedPage }
                }

                // The entry is skipped both when no handler model is set and when
                // createAndGetBeanReference returns null.
                model.accessDeniedHandler?.also { beanCreatorModel ->
                    createAndGetBeanReference(beanCreatorModel, configurationClass)?.also { reference ->
                        write(arrayOf("accessDeniedHandler")) { reference }
                    }
                }

                // Only the branch matching handlerType writes an entry point, so a status set
                // while the type is BEAN, or a bean set while it is STATUS, is ignored.
                when (model.handlerType) {
                    SecurityHandlerType.STATUS -> {
                        model.authenticationEntryPointStatus?.also { status ->
                            write(arrayOf("authenticationEntryPoint")) {
                                // Java needs the new keyword to call a constructor and Kotlin does
                                // not; for NOT_FOUND the Java text is "new
                                // org.springframework.security.web.authentication.HttpStatusEntryPoint(org.springframework.http.HttpStatus.NOT_FOUND)".
                                // Fully qualified names keep the text independent of the target
                                // file's imports.
                                if (SourceLanguage.from(uMethod.sourcePsi) == SourceLanguage.JAVA) {
                                    "new org.springframework.security.web.authentication.HttpStatusEntryPoint(org.springframework.http.HttpStatus.${status.name})"
                                } else {
                                    "org.springframework.security.web.authentication.HttpStatusEntryPoint(org.springframework.http.HttpStatus.${status.name})"
                                }
                            }
                        }
                    }
                    SecurityHandlerType.BEAN -> {
                        model.authenticationEntryPoint?.also { beanCreatorModel ->
                            createAndGetBeanReference(beanCreatorModel, configurationClass)?.also { reference ->
                                write(arrayOf("authenticationEntryPoint")) { reference }
                            }
                        }
                    }
                }
            }
        }
    }

}
