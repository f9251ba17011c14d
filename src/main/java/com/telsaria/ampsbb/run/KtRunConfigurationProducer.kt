/*
 * Creates and recognises Spring Boot run configurations for a context inside Kotlin code. Both
 * setupConfigurationFromContext and isConfigurationFromContext resolve the context's PSI element
 * to a declaration container through getEntryPointContainer. They then use the container's JVM
 * main class name together with the module. During indexing nothing is resolved, so no
 * configuration is offered or matched.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.execution.Location
import com.intellij.execution.actions.ConfigurationContext
import com.intellij.execution.actions.ConfigurationFromContext
import com.intellij.execution.actions.LazyRunConfigurationProducer
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.JavaRunConfigurationModule
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.Ref
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtDeclarationContainer

class KtRunConfigurationProducer : LazyRunConfigurationProducer<SpringBootRunConfiguration>() {

    override fun getConfigurationFactory(): ConfigurationFactory {
        return SpringBootRunConfigurationType.Util.factory
    }

    override fun setupConfigurationFromContext(configuration: SpringBootRunConfiguration,
                                               context: ConfigurationContext,
                                               sourceElement: Ref<PsiElement>): Boolean {
        val module = context.module
        // Only modules that HProjectUtils accepts as Spring Boot projects qualify; returning false
        // lets other producers handle the context.
        if (module == null || !HProjectUtils.isSpringBootProject(module)) {
            return false
        }

        val location = context.location ?: return false
        val project = location.project
        if (DumbService.isDumb(project)) {
            return false
        }
        val mainClassHost = getEntryPointContainer(location) ?: return false
        val mainClassName = mainClassHost.getMainClassJvmName() ?: return false

        with(configuration) {
            this.module = module
            this.mainClassName = mainClassName
            // Called after the main class is set so that the generated name is based on it.
            setGeneratedName()
        }
        return true
    }

    private fun getEntryPointContainer(location: Location<*>?): KtDeclarationContainer? {
        if (location == null) {
            return null
        }

        val element = location.psiElement ?: return null
        val project = location.project
        // Dumb mode is checked here as well because isConfigurationFromContext reaches this method
        // without the check that setup does.
        return if (DumbService.getInstance(project).isDumb) null else KtMainFunctionDetector().findMainOwner(element)
    }

    override fun isConfigurationFromContext(configuration: SpringBootRunConfiguration,
                                            context: ConfigurationContext): Boolean {
        val location = context.location

        val mainClassHost = getEntryPointContainer(location) ?: return false
        val mainClassName = mainClassHost.getMainClassJvmName() ?: return false

        // Matches only when both the main class name and the module equal those from the context.
        return configuration.mainClassName == mainClassName
                && (configuration.configurationModule as JavaRunConfigurationModule).module == context.module
    }

    /**
     * Always true, so this producer's configuration wins over any competing one from the same
     * context.
     */
    override fun shouldReplace(self: ConfigurationFromContext, other: ConfigurationFromContext): Boolean {
        return true
    }
}
