/*
 * Holds the state that one dialog hands to a provider's configurable: a fixed project, module and
 * provider, plus a scope, model, class info and authentication type that can be reassigned.
 */
package com.telsaria.ampsbb.facet.security.dialog.providers

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthenticationType
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class SecurityConfigurationContext(
        val project: Project,
        val module: Module,
        val provider: SecurityConfigurationProvider<*>?,
        var scope: ConfigurationPresentation.Scope,
        var model: SecurityModel? = null,
        var classInfo: ClassInfo? = null,
        var authenticationType: AuthenticationType? = null
) {
    /**
     * This flag starts as true and is a plain var, so any holder of the context can switch it off.
     */
    var useExistsConfigureMethod = true

    /**
     * When no classInfo is set, this falls back to JAVA, so language-based choices take the Java
     * path until a class is assigned.
     */
    val sourceLanguage: SourceLanguage
        get() = classInfo?.sourceLanguage ?: SourceLanguage.JAVA
}
