/*
 * Reads security models for a module, optionally tied to a configuration class and narrowed by
 * scopes, and returns each model paired with its provider. The companion looks up the
 * project-level service instance and can also hand out its non-cached variant. Two extension
 * functions on a provider wrap the PsiClass in ExistingClassInfo, call the cached reader, and keep
 * only results whose provider has the same runtime class. One returns the first matching model or
 * null, and the other returns all matching models.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationProvider
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.psi.PsiClass

interface SecurityModelsReaderService {

    /**
     * Each result pairs a provider with the model it read. Scopes are passed through as given.
     */
    fun readSecurityModels(
        module: Module,
        classInfo: ClassInfo?,
        vararg scopes: ConfigurationPresentation.Scope
    ): List<ConfigurationProviderWithModel>

    /**
     * Returns a reader that skips any caching the implementation applies.
     */
    fun nonCached(): SecurityModelsReaderService

    companion object {
        fun getInstance(project: Project): SecurityModelsReaderService{
            // Resolved through IntelliJ's project service container, so callers on the same
            // project share one instance.
            return project.service()
        }

        /**
         * Same as getInstance(project).nonCached(), for callers that only hold a Project.
         */
        fun nonCached(project: Project): SecurityModelsReaderService = getInstance(project).nonCached()
    }
}

/**
 * Matches by exact provider class, so a subclass provider does not match. Returns the first model,
 * or null if none; the unchecked cast is not verified at runtime.
 */
fun <M : SecurityModel> SecurityConfigurationProvider<M>.cachedModel(
    module: Module,
    configurationClass: PsiClass?,
    vararg scopes: ConfigurationPresentation.Scope
) = SecurityModelsReaderService.getInstance(module.project)
    .readSecurityModels(module, configurationClass?.let { ExistingClassInfo(it) }, *scopes)
    .filter { it.provider.javaClass == this.javaClass }
    .map { it.model }.firstOrNull() as M?


fun <M : SecurityModel> SecurityConfigurationProvider<M>.cachedModels(
    module: Module,
    configurationClass: PsiClass?,
    vararg scopes: ConfigurationPresentation.Scope
) = SecurityModelsReaderService.getInstance(module.project)
    .readSecurityModels(module, configurationClass?.let { ExistingClassInfo(it) }, *scopes)
    .filter { it.provider.javaClass == this.javaClass }
    .mapNotNull { it.model as? M }
