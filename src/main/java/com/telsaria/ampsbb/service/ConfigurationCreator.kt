/*
 * Declares a language-dependent service that creates a configuration class from a fully qualified
 * name and an optional template name. One overload takes a source root directory; the other
 * resolves a module to a source root and delegates to it.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

interface ConfigurationCreator : HLanguageService {

    fun createConfigurationClass(sourceRoot: PsiDirectory, configurationFqn: String, templateNameWithoutExt: String? = null): PsiClass?

    fun createConfigurationClass(module: Module, configurationFqn: String, templateNameWithoutExt: String? = null): PsiClass? {
        // A module without source roots yields null and nothing is created; otherwise only the
        // first root is used.
        val sourceRoot = HModule.of(module).sourceRoots.firstOrNull() ?: return null
        return createConfigurationClass(sourceRoot, configurationFqn, templateNameWithoutExt)
    }

    companion object : HLanguageService.Provider<ConfigurationCreator>(ConfigurationCreator::class.java)
}
