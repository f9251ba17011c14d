/*
 * After a project sync, adds a Spring Boot run configuration for each found main class whose
 * qualified name no existing Spring Boot configuration uses. The search runs in a coroutine under
 * a smart read action, and the resulting settings are registered with the RunManager only after
 * that read action has ended. Main classes come from the registered
 * SpringBootApplicationMainMethodProvider extensions.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.listener.ProjectSyncListener
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.sequences.Sequence

class SpringBootConfigurationAutoCreation(
    private val project: Project,
    private val cs: CoroutineScope,
) : ProjectSyncListener {

    override fun afterSync() {
        // Nothing is created when HProjectUtils.hasUltimateSubscription returns true.
        if (HProjectUtils.hasUltimateSubscription()) return

        cs.launch {
            val newRunConfigurations = smartReadAction(project) {
                // runProcess supplies a progress indicator, so cancellation checks inside the
                // search have one to consult.
                ProgressManager.getInstance().runProcess(
                    Computable { computeNewRunConfigurations() },
                    EmptyProgressIndicator()
                )
            }
            applyNewRunConfigurations(newRunConfigurations)
        }
    }

    private fun applyNewRunConfigurations(newRunConfigurations: List<RunnerAndConfigurationSettings>) {
        val runManager = RunManager.getInstance(project)
        newRunConfigurations.forEach { runManager.addConfiguration(it) }
        // select the first new configuration only if nothing is selected yet
        if (runManager.selectedConfiguration == null) {
            newRunConfigurations.firstOrNull()?.let { runManager.selectedConfiguration = it }
        }
    }

    private fun computeNewRunConfigurations(): List<RunnerAndConfigurationSettings> {
        // Existing configurations are keyed by qualified name only, so a class already configured
        // in one module is skipped for every other module too.
        val classesWithRunConfiguration = RunManager.getInstance(project)
            .allConfigurationsList
            .asSequence()
            .filterIsInstance<SpringBootRunConfiguration>()
            .mapNotNull { it.mainClass }
            .mapNotNull { it.qualifiedName }
            .toSet()

        return BeanSearch.getInstance(project)
            .querySpringBootApplications(GlobalSearchScope.allScope(project))
            .flatMap(::findMainMethodClasses)
            .distinct()
            .filter { it.classQName !in classesWithRunConfiguration }
            .map { createRunConfiguration(it.classQName, it.module) }
            .toList()
    }

    /**
     * Results follow the order in which the extensions are registered, and each provider may
     * contribute several classes or none.
     */
    internal fun findMainMethodClasses(applicationClass: PsiClass): Sequence<MainMethodClass> =
        SpringBootApplicationMainMethodProvider.EP.extensions.asSequence()
            .flatMap { it.findMainMethodClass(applicationClass) }

    private fun createRunConfiguration(
        mainClass: String,
        module: Module
    ): RunnerAndConfigurationSettings {
        val factory = SpringBootRunConfigurationType.Util.type
        val configuration = factory.createTemplateConfiguration(project)
        configuration.module = module
        configuration.mainClassName = mainClass
        configuration.setGeneratedName()
        return RunManager.getInstance(project).createConfiguration(configuration, factory)
    }
}
