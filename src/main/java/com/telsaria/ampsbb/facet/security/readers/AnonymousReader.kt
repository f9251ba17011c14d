/*
 * Builds the anonymous-authentication model for an HTTP security configuration. If no web security
 * configuration in the module sets up anonymous, a model with source DEFAULT and authority
 * ROLE_ANONYMOUS is returned. Otherwise the given class's anonymous chain is read, and any disable
 * call, key, authorities, provider and filter found in it are copied into the model.
 */
package com.telsaria.ampsbb.facet.security.readers

import com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean.BeanCreatorModel
import com.telsaria.ampsbb.security.SecurityModelSource
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass

class AnonymousReader(project: Project) : HttpSecurityReader<AnonymousModel>(project) {

    override fun readModel(module: Module, configurationClass: UClass?): AnonymousModel? {
        // The check spans every web security configuration in the module, not just
        // configurationClass.
        if (!isConfiguredInModule(module, "anonymous")) {
            return AnonymousModel().apply {
                this.source = SecurityModelSource.DEFAULT
                authorities = listOf("ROLE_ANONYMOUS")
            }
        }
        return securityReader(configurationClass, "anonymous") {
            // Anonymous may be configured elsewhere in the module but not in this class, which
            // yields null rather than the default model.
            if (!isConfigured()) return@securityReader null
            AnonymousModel().apply building@{
                // ROLE_ANONYMOUS stays the authority unless an authorities call is read below.
                this@building.authorities = listOf("ROLE_ANONYMOUS")
                this@building.psiElement = this@securityReader.lastMethodCall()?.sourcePsi
                // A disable call marks the model disabled, but the reads that follow still run.
                this@securityReader.lastMethodCall("disable")?.apply {
                    this@building.disabled = true
                }
                this@securityReader.readString("key") { _, it ->
                    key = it
                }
                this@securityReader.readStrings("authorities") { _, it ->
                    authorities = it
                }
                this@securityReader.readReference("authenticationProvider") { _, it ->
                    authenticationProvider = BeanCreatorModel.OldValue(it)
                }
                this@securityReader.readReference("authenticationFilter") { _, it ->
                    authenticationFilter = BeanCreatorModel.OldValue(it)
                }
            }
        }
    }
}
