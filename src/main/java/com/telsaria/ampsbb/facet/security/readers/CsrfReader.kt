/*
 * Builds a CsrfModel for a module from the csrf section of an HTTP security configuration class. A
 * module with no csrf configuration gets a model marked DEFAULT. Otherwise securityReader walks
 * the csrf call chain of the given class, and its lambda fills one model from the disable call,
 * the ignored matchers and three bean references.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class CsrfReader(project: Project) : HttpSecurityReader<CsrfModel>(project) {
    override fun readModel(module: Module, configurationClass: UClass?): CsrfModel? {
        if (!isConfiguredInModule(module, "csrf")) {
            return CsrfModel().also { it.source = SecurityModelSource.DEFAULT }
        }
        // Returning null inside this block means the class itself holds no csrf setup, which
        // differs from the DEFAULT model returned above.
        return securityReader(configurationClass, "csrf") {
            if (!isConfigured()) {
                return@securityReader null
            }
            val model = CsrfModel()
            model.psiElement = (lastMethodCall())?.sourcePsi
            if (lastMethodCall("disable") != null) {
                model.disabled = true
            }
            // SpringUtil.isBoot3 decides which method supplies the ignored matchers, so only one
            // of the two names is read for a project.
            if (SpringUtil.isBoot3(project)) {
                readStrings("ignoringRequestMatchers") { _, it ->
                    model.ignoringMatchers = it
                }
            } else {
                readStrings("ignoringAntMatchers") { _, it ->
                    model.ignoringMatchers = it
                }
            }
            readReference("csrfTokenRepository") { _, it ->
                model.csrfTokenRepository = BeanCreatorModel.OldValue(it)
            }
            readReference("requireCsrfProtectionMatcher") { _, it ->
                model.requireCsrfProtectionMatcher = BeanCreatorModel.OldValue(it)
            }
            readReference("sessionAuthenticationStrategy") { _, it ->
                model.sessionAuthenticationStrategy = BeanCreatorModel.OldValue(it)
            }
            model
        }
    }
}
