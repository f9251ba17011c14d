/*
 * Creates a Spring Boot run configuration for an application class in the selected module, with
 * the active profiles taken from the checkbox tree through the base action. actionPerformed reads
 * the module and profiles, finds the application classes in the module scope and shows a popup of
 * them. Picking a class runs a callback that builds the settings through createConfiguration, sets
 * the profiles and main class, and passes the result to editAndRunConfiguration. The popup holds
 * one SelectPsiClassAction per class, and each forwards its event to that callback.
 */
package com.telsaria.ampsbb.structure.filter.actions

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.SelectItemPopUp
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.application.ApplicationConfigurationType
import com.intellij.execution.configurations.ConfigurationTypeUtil
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.ui.CheckboxTree

/**
 * Creates a run configuration for a selected Spring Boot application class of the module, using the active profiles.
 * Shows a warning if the module has no application classes.
 */
class CreateRunConfigurationAction(tree: CheckboxTree, project: Project) : BaseRunConfigurationAction(
        tree,
        project,
        SpringBundle.message("create.run.configuration"),
        AllIcons.Toolbar.AddSlot
) {
    override fun actionPerformed(e: AnActionEvent) {
        val notificationManager = HNotificationManager.getInstance(project)
        // Nothing happens without a module or with a null or empty profile string, because the new
        // configuration would have no profiles to carry.
        val currentModule = getModule() ?: return
        val activeProfiles = getActiveProfiles()
        if (activeProfiles.isNullOrEmpty()) {
            return
        }

        val beanSearch = BeanSearch.getInstance(project)
        val scope = currentModule.moduleScope
        // The search covers only the module scope, so classes from other modules are not offered.
        val applicationClasses = beanSearch.querySpringBootApplications(scope)
        if (applicationClasses.none()) {
            notificationManager.showNotification("There are no available application classes in this module.",
                    NotificationType.WARNING
            )
            return
        }

        selectClass(e, applicationClasses.toList())
        { psiClass, actionEvent ->
            val configurationName = "Run ${psiClass.name} [$activeProfiles]"
            val configuration = createConfiguration(configurationName) ?: return@selectClass
            // The cast assumes that each factory createConfiguration may pick gives an
            // ApplicationConfiguration.
            val configurationOptions = configuration.configuration as ApplicationConfiguration

            // This replaces any VM parameters the factory set with the single profiles option.
            configurationOptions.vmParameters = "-Dspring.profiles.active=$activeProfiles"
            configurationOptions.mainClass = psiClass

            editAndRunConfiguration(configuration, e)
        }
    }

    private fun createConfiguration(name: String): RunnerAndConfigurationSettings? {
        // The first factory of the plain Application type is the fallback for both branches.
        val commonApplicationConfigurationFactory = ApplicationConfigurationType.getInstance().configurationFactories.firstOrNull()
        // With an Ultimate subscription, the Spring Boot type is looked up by its id string. If
        // that type or its factories are missing, the plain Application factory is used. The
        // method returns null only if neither is available.
        val factory = if (HProjectUtils.hasUltimateSubscription()) {
            ConfigurationTypeUtil.findConfigurationType(SPRING_BOOT_APPLICATION_TYPE)
                    ?.configurationFactories
                    ?.firstOrNull()
                    ?: commonApplicationConfigurationFactory
                    ?: return null
        } else {
            commonApplicationConfigurationFactory ?: return null
        }

        return RunManager.getInstance(project).createConfiguration(name, factory)
    }

    private fun selectClass(
            e: AnActionEvent,
            elements: List<PsiClass>,
            onSelected: (PsiClass, AnActionEvent) -> Unit
    ) {
        // The anonymous subclass gives each class its own popup action, which calls onSelected
        // with that class.
        val popUp = object : SelectItemPopUp<PsiClass>(
                SpringBundle.message("select.application.class"),
                elements
        ) {
            override fun createAction(item: PsiClass): AnAction {
                return SelectPsiClassAction(item) { actionEvent -> onSelected(item, actionEvent) }
            }
        }
        popUp.show(e)
    }

    private class SelectPsiClassAction(
            psiClass: PsiClass,
            description: String? = null,
            val perform: (AnActionEvent) -> Unit
    ) : AnAction(psiClass.name, description, psiClass.getIcon(0)) {
        override fun actionPerformed(e: AnActionEvent) {
            perform(e)
        }
    }

    companion object {

        const val SPRING_BOOT_APPLICATION_TYPE = "SpringBootApplicationConfigurationType"
    }
}
