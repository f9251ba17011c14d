/*
 * Builds Spring Boot run configurations from an editor context and ranks them against other Java
 * run configurations. Nothing is produced or replaced while the ultimate-subscription check
 * returns true. Otherwise a context yields a configuration only when the parent's application
 * setup succeeds (or no valid file backs the location) and the source element's module counts as a
 * Spring Boot project. The Spring Boot configuration is preferred over, and replaces, plain Java
 * run configurations, but never test configurations or another Spring Boot one.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.execution.JavaRunConfigurationBase
import com.intellij.execution.JavaTestConfigurationBase
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.application.AbstractApplicationConfigurationProducer
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement

class JavaSpringBootRunConfigurationProducer : AbstractApplicationConfigurationProducer<SpringBootRunConfiguration>() {
    /**
     * Preference ignores the subscription check, unlike shouldReplace.
     */
    override fun isPreferredConfiguration(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean {
        return isDefaultJavaRunConfiguration(other.configuration)
    }

    override fun getConfigurationFactory(): ConfigurationFactory = SpringBootRunConfigurationType.Util.factory

    override fun setupConfigurationFromContext(configuration: SpringBootRunConfiguration,
                                               context: ConfigurationContext,
                                               sourceElement: Ref<PsiElement>): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        try {
            // When no valid file backs the location, the parent's setup is skipped and only the
            // module check below decides.
            val virtualFile = context.psiLocation?.containingFile?.virtualFile
            if (virtualFile != null && virtualFile.isValid && !super.setupConfigurationFromContext(configuration, context, sourceElement)) {
                return false
            }
        } catch (e: Exception) {
            // Any failure in the parent's setup rejects the context rather than propagating.
            return false
        }
        // No module for the source element means no configuration.
        val module = ModuleUtilCore.findModuleForPsiElement(sourceElement.get()) ?: return false
        return HProjectUtils.isSpringBootProject(module)
    }

    override fun shouldReplace(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean {
        if (HProjectUtils.hasUltimateSubscription()) {
            return false
        }
        return isDefaultJavaRunConfiguration(other.configuration)
    }

    /**
     * For example, a plain application configuration gives true, while a JUnit configuration (a
     * test configuration) or another Spring Boot configuration gives false.
     */
    private fun isDefaultJavaRunConfiguration(runConfiguration: RunConfiguration): Boolean {
        return runConfiguration !is SpringBootRunConfiguration &&
                runConfiguration is JavaRunConfigurationBase &&
                runConfiguration !is JavaTestConfigurationBase
    }
}
