/*
 * Reads the exceptionHandling section of an HTTP security configuration class into an
 * ExceptionHandlingModel. A module without exceptionHandling configuration gets a model marked
 * DEFAULT. Otherwise the call chain of the given class is inspected, and the result is null when
 * the class itself does not configure it.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.exception.ExceptionHandlingModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class ExceptionHandlingReader(project: Project) : HttpSecurityReader<ExceptionHandlingModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): ExceptionHandlingModel? {
        if (!isConfiguredInModule(module, "exceptionHandling")) {
            return ExceptionHandlingModel().also { it.source = SecurityModelSource.DEFAULT }
        }
        return securityReader(configurationClass, "exceptionHandling") {
            if (!isConfigured()) {
                return@securityReader null
            }
            val model = ExceptionHandlingModel()
            // The model is anchored to the source element of the last call found, and the anchor
            // stays null when lastMethodCall finds none.
            model.psiElement = (lastMethodCall())?.sourcePsi
            if (lastMethodCall("disable") != null) {
                model.disabled = true
            }
            // Each read assigns its field only when its callback runs, so fields that are not set
            // keep the model's own values.
            readString("accessDeniedPage") { _, it ->
                model.accessDeniedPage = it
            }
            readReference("accessDeniedHandler") { _, it ->
                model.accessDeniedHandler = BeanCreatorModel.OldValue(it)
            }
            readReference("authenticationEntryPoint") { _, it ->
                model.authenticationEntryPoint = BeanCreatorModel.OldValue(it)
            }
            model
        }
    }
}
