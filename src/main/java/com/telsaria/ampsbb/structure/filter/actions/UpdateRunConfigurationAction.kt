/*
 * Rewrites the profiles option in the VM parameters of an existing application run configuration
 * so it matches the profiles chosen in the tree. actionPerformed collects the run manager's
 * ApplicationConfigurations whose main class belongs to the current module and shows them in a
 * popup. The chosen configuration is checked against profilesPattern, its parameters are changed
 * in place by updateConfiguration, and its RunnerAndConfigurationSettings are looked up again for
 * editAndRunConfiguration. Each SelectRunConfigurationAction forwards its event to that callback.
 */
package com.telsaria.ampsbb.structure.filter.actions

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SelectItemPopUp
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckboxTree
import java.util.regex.Pattern

/**
 * Replaces the active profiles option in the VM parameters of a selected application run configuration of the module.
 * Shows a warning if the module has no such configurations.
 */
class UpdateRunConfigurationAction(tree: CheckboxTree, project: Project) : BaseRunConfigurationAction(
        tree,
        project,
        SpringBundle.message("update.run.configuration"),
        SpringIcons.RunConfiguration.updateRunConfiguration
) {
    /**
     * Group 1 is the option up to the first whitespace or the end. For "-Xmx1g
     * -Dspring.profiles.active=dev,local -ea", it is "-Dspring.profiles.active=dev,local".
     */
    private val profilesPattern = Pattern.compile("(-Dspring.profiles.active=.*?)(\\s+?|$)")

    override fun actionPerformed(e: AnActionEvent) {
        val notificationManager = HNotificationManager.getInstance(project)
        // Only a null profile string stops the action. An empty string is allowed, and it leads to
        // the existing option being removed.
        val activeProfiles = getActiveProfiles() ?: return

        val runManager = RunManager.getInstance(project)
        val currentModule = getModule()
        val existingConfigurations = runManager.allConfigurationsList.filter { configuration ->
            configuration is ApplicationConfiguration
                    && configuration.mainClass?.module() == currentModule
        }

        if (existingConfigurations.isEmpty()) {
            notificationManager.showNotification("There are no configurations available in this module.",
                    NotificationType.WARNING
            )
            return
        }

        selectConfiguration(e, existingConfigurations)
        { runConfiguration, actionEvent ->
            runConfiguration as ApplicationConfiguration
            // A null value counts as empty, so the pattern and the string edits always get a
            // string.
            val vmParameters = runConfiguration.vmParameters ?: ""
            val matcher = profilesPattern.matcher(vmParameters)

            // If there are several matches, only the first option is taken as the old one.
            val oldProfilesOption = if (matcher.find()) matcher.group(1) else ""
            val newProfilesOption = if (activeProfiles.isNotEmpty()) {
                "-Dspring.profiles.active=$activeProfiles"
            } else ""

            // If both options are equal, the configuration is left untouched, including the case
            // where both are empty. For example, with no profiles and no existing option, nothing
            // changes.
            if (oldProfilesOption == newProfilesOption) {
                return@selectConfiguration
            }

            updateConfiguration(runConfiguration, vmParameters, oldProfilesOption, newProfilesOption)
            // The settings wrapper is found by matching its configuration, because the base edit
            // step takes settings rather than a bare configuration.
            val settings = runManager.allSettings.firstOrNull { it.configuration == runConfiguration } ?: return@selectConfiguration

            // The parameter string passed here is the one read before the update.
            editAndRunConfiguration(settings, e, vmParameters)
        }
    }

    private fun updateConfiguration(
            configuration: ApplicationConfiguration,
            vmParameters: String,
            oldOption: String,
            newOption: String
    ) {
        if (oldOption.isNotEmpty()) {
            // String.replace changes every occurrence of the old option. An empty new option
            // removes it and leaves the whitespace around it.
            configuration.vmParameters = vmParameters.replace(oldOption, newOption)
        } else {
            // A missing option is appended on a new line, or as the whole value when there were no
            // parameters. For example, "-Xmx1g" becomes "-Xmx1g\n-Dspring.profiles.active=dev".
            val indent = if (vmParameters.isNotEmpty()) "\n" else ""
            configuration.vmParameters = vmParameters + indent + newOption
        }
    }

    /**
     * This override of the base hook does nothing.
     */
    override fun setSelectedConfiguration(configuration: RunnerAndConfigurationSettings) {}

    private fun selectConfiguration(
            e: AnActionEvent,
            elements: List<RunConfiguration>,
            onSelected: (RunConfiguration, AnActionEvent) -> Unit
    ) {
        // The anonymous subclass gives each configuration its own popup action, which calls
        // onSelected with that configuration.
        val popUp = object : SelectItemPopUp<RunConfiguration>(
                SpringBundle.message("select.run.configuration"),
                elements
        ) {
            override fun createAction(item: RunConfiguration): AnAction {
                return SelectRunConfigurationAction(item) { actionEvent -> onSelected(item, actionEvent) }
            }
        }
        popUp.show(e)
    }

    private class SelectRunConfigurationAction(
            configuration: RunConfiguration,
            description: String? = null,
            val perform: (AnActionEvent) -> Unit
    ) : AnAction(configuration.name, description, configuration.icon) {
        override fun actionPerformed(e: AnActionEvent) {
            perform(e)
        }
    }
}
