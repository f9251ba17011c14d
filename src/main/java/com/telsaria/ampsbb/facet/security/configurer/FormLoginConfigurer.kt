/*
 * Writes a formLogin section into the security configuration method given as a UAST method, using
 * the first FormLoginModel from the supplied collection. buildHttpSecurity finds the enclosing
 * class, then passes a block to the project's SecurityService writer under the "formLogin" key,
 * where the old section is cleared and created again before entries are added. A disabled model
 * writes only "disable". Otherwise each non-blank URL or parameter field becomes a quoted entry,
 * and the details source is written as a bean reference. Success and failure handlers are written
 * either as status-setting lambdas or as bean references, depending on the handler type, and
 * permitAll is appended last when a login or processing URL is present.
 */
package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.security.SecurityHandlerType
import com.telsaria.ampsbb.security.form.FormLoginModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.intellij.openapi.components.service
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUClass

class FormLoginConfigurer(
        model: SpringSecurityConfigurationModel,
        hModule: HModule,
        parent: SecurityConfigurer? = null
) : SecurityConfigurationConfigurer(model, hModule, parent),
        HttpSecurityBuilder<FormLoginModel> {

    override fun doConfigure() {
        // Nothing to configure here
    }

    override fun buildHttpSecurity(uMethod: UMethod, models: Collection<*>) {
        // Without an enclosing class the method returns before writing, since bean references need
        // that class.
        val configurationClass = uMethod.getContainingUClass() ?: return
        // An empty collection throws NoSuchElementException, and an element that is not a
        // FormLoginModel throws ClassCastException.
        val model = models.first() as FormLoginModel

        project.service<SecurityService>().securityWriter(uMethod, arrayOf("formLogin")) {
            // Delete old form login and create new
            clearConfiguration()
            createConfiguration()

            // Disabled wins over every other field, so nothing but "disable" is written.
            if (model.disabled) {
                write(arrayOf("disable"), true)
            } else {
                // These string fields are non-null, and each is written only when it contains a
                // non-whitespace character; "" and "  " both produce no entry.
                if (model.loginUrl.isNotBlank()) {
                    writeQuoted(arrayOf("loginPage")) { model.loginUrl }
                }

                if (model.usernameParameter.isNotBlank()) {
                    writeQuoted(arrayOf("usernameParameter")) { model.usernameParameter }
                }

                if (model.passwordParameter.isNotBlank()) {
                    writeQuoted(arrayOf("passwordParameter")) { model.passwordParameter }
                }

                if (model.failureUrl.isNotBlank()) {
                    writeQuoted(arrayOf("failureUrl")) { model.failureUrl }
                }

                if (model.defaultSuccessUrl.isNotBlank()) {
                    writeQuoted(arrayOf("defaultSuccessUrl")) { model.defaultSuccessUrl }
                }

                if (model.loginProcessingUrl.isNotBlank()) {
                    writeQuoted(arrayOf("loginProcessingUrl")) { model.loginProcessingUrl }
                }

                if (model.failureForwardUrl.isNotBlank()) {
                    writeQuoted(arrayOf("failureForwardUrl")) { model.failureForwardUrl }
                }

                if (model.successForwardUrl.isNotBlank()) {
                    writeQuoted(arrayOf("successForwardUrl")) { model.successForwardUrl }
                }

                // A missing model or a null reference from createAndGetBeanReference skips the
                // entry without error.
                model.authenticationDetailsSource?.also { beanCreatorModel ->
                    createAndGetBeanReference(beanCreatorModel, configurationClass)?.also { reference ->
                        write(arrayOf("authenticationDetailsSource")) { reference }
                    }
                }

                // Only the branch for the current handlerType is used, so handler values kept for
                // the other type are ignored.
                when (model.handlerType) {
                    SecurityHandlerType.STATUS -> {
                        // The source language is checked once and shared by both handlers, so they
                        // are always emitted in the same language.
                        val isJava = SourceLanguage.from(uMethod.sourcePsi) == SourceLanguage.JAVA
                        model.successHandlerStatus?.also { status ->
                            if (isJava) {
                                // A Java lambda must name all three parameters even though only
                                // response is used; for UNAUTHORIZED the body calls
                                // setStatus(org.springframework.http.HttpStatus.UNAUTHORIZED.value()).
                                write(arrayOf("successHandler")) {
                                    "(request, response, authentication) -> response.setStatus(org.springframework.http.HttpStatus.${status.name}.value())"
                                }
                            } else {
                                // The Kotlin text uses underscores for unused parameters and the
                                // status property, and it has no enclosing braces, unlike the Java
                                // form; only this variant passes isLambda = true.
                                write(arrayOf("successHandler"), isLambda = true) {
                                    "_, response, _ -> response.status = org.springframework.http.HttpStatus.${status.name}.value()"
                                }
                            }
                        }
                        // The failure handler is independent of the success handler, so either
                        // one, both or neither may be written.
                        model.failureHandlerStatus?.also { status ->
                            if (isJava) {
                                write(arrayOf("failureHandler")) {
                                    "(request, response, exception) -> response.setStatus(org.springframework.http.HttpStatus.${status.name}.value())"
                                }
                            } else {
                                write(arrayOf("failureHandler"), isLambda = true) {
                                    "_, response, _ -> response.status = org.springframework.http.HttpStatus.${status.name}.value()"
                                }
                            }
                        }
                    }
                    SecurityHandlerType.BEAN -> {
                        // In BEAN mode each handler is written only when its model is set and a
                        // reference is obtained.
                        model.successHandler?.also { beanCreatorModel ->
                            createAndGetBeanReference(beanCreatorModel, configurationClass)?.also { reference ->
                                write(arrayOf("successHandler")) { reference }
                            }
                        }
                        model.failureHandler?.also { beanCreatorModel ->
                            createAndGetBeanReference(beanCreatorModel, configurationClass)?.also { reference ->
                                write(arrayOf("failureHandler")) { reference }
                            }
                        }
                    }
                }

                // This check uses isNotEmpty rather than isNotBlank, so a whitespace-only URL,
                // which wrote no loginPage or loginProcessingUrl entry above, still adds
                // permitAll.
                if (model.loginUrl.isNotEmpty() || model.loginProcessingUrl.isNotEmpty()) {
                    write(arrayOf("permitAll"))
                }
            }
        }
    }

}
