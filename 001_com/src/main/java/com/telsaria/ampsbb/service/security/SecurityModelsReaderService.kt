package com.telsaria.ampsbb.service.security

import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface SecurityModelsReaderService {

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
            return project.service()
        }

        fun nonCached(project: Project): SecurityModelsReaderService = getInstance(project).nonCached()
    }
}
