/*
 * Collects the security models for a module from each security configuration provider whose
 * presentation covers any of the requested scopes. For each such provider, its model reader (if it
 * has one) reads models for the module and the optional existing class. Each model is then wrapped
 * with its module and provider.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.facet.security.dialog.providers.securityConfigurationProviders
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UClass
import org.jetbrains.uast.toUElement

class InternalSecurityModelsReaderServiceImpl(val project: Project) : SecurityModelsReaderService {

    private val securityService: SecurityService = SecurityService.getInstance(project)

    override fun readSecurityModels(
        module: Module,
        classInfo: ClassInfo?,
        vararg scopes: ConfigurationPresentation.Scope
    ): List<ConfigurationProviderWithModel> =
        if (securityService.securityEnabled(module)) {
            // A provider passes only if one of its scopes is among the requested ones, so calling
            // with no scopes gives an empty list.
            val result = project.securityConfigurationProviders()
                .filter { it.servicePresentation.scopes.any { it in scopes } }
                .flatMap { provider ->
                    val modelReader = provider.modelReader()
                    // A provider with no reader, or a reader that returns null, adds nothing. The
                    // class is passed only for an ExistingClassInfo and is null otherwise.
                    modelReader?.readModels(
                        module,
                        (classInfo as? ExistingClassInfo)?.psiClass?.toUElement(
                            UClass::class.java
                        ) as UClass?
                    )
                        ?.map { provider to it } ?: listOf()
                }.map { ConfigurationProviderWithModel(module, it.first, it.second) }
            result
        } else {
            // When security is disabled for the module, the result is empty and no provider is
            // consulted.
            listOf()
        }

    /**
     * Returns this same instance, because nothing here is cached.
     */
    override fun nonCached(): SecurityModelsReaderService = this
}
