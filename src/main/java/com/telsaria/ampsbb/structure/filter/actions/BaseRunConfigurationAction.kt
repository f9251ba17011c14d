/*
 * Base for buttons on the profile tree that run a module with its checked profiles. Helpers find
 * the module node, join its checked profile names and open an edit dialog for a run configuration.
 * When the dialog is confirmed, a configuration that RunManager does not know yet is added and
 * selected. The configuration is then run with the default Run executor.
 */
package com.telsaria.ampsbb.structure.filter.actions

import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.Executor
import com.intellij.execution.ExecutorRegistryImpl
import com.intellij.execution.RunManager
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.application.ApplicationConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.SingleConfigurationConfigurable
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ex.SingleConfigurableEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.AnActionButton
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import java.awt.Dimension
import java.util.Collections
import javax.swing.Icon

abstract class BaseRunConfigurationAction(val tree: CheckboxTree, val project: Project, textAction: String, icon: Icon) :
    AnActionButton(textAction, "", icon) {

    companion object {
        /**
         * VM option prefix for the active Spring profiles. It is followed by a comma-separated
         * list like the one getActiveProfiles returns.
         */
        const val PROFILES_NAME_OPTION = "-Dspring.profiles.active="
    }

    protected fun getModule(): Module? {
        val moduleNode = getModuleNode()
        val userObject = moduleNode?.userObject
        return userObject as? Module
    }

    /**
     * Returns null when there is no module node. Otherwise it joins the names of the checked
     * children with commas, so checked dev and local give "dev,local", and it returns an empty
     * string if none is checked. Every checked child must hold a ProfileItem, or the cast fails.
     */
    protected fun getActiveProfiles(): String? {
        val moduleNode = getModuleNode() ?: return null
        val enumeration = moduleNode.children()
        return Collections.list(enumeration)
            .filterIsInstance<CheckedTreeNode>()
            .filter { it.isChecked }
            .joinToString(",") { (it.userObject as ProfileItem).profileName }
    }

    protected fun editAndRunConfiguration(
        configuration: RunnerAndConfigurationSettings,
        e: AnActionEvent,
        oldVmParameters: String = "",
    ) {
        val executor = DefaultRunExecutor.getRunExecutorInstance()
        val dialogTitle = ExecutionBundle.message("dialog.title.edit.configuration.settings")

        val isOk = editConfiguration(project, configuration, dialogTitle, executor, oldVmParameters)
        val runConfiguration = configuration.configuration
        // This runs before the OK check, so a configuration that RunManager already has is
        // selected even when the dialog is cancelled.
        setSelectedConfiguration(configuration)
        if (!isOk) {
            return
        }
        // A configuration created for this run is registered once the dialog is confirmed, so it is
        // kept and selected.
        if (RunManager.getInstance(project).allConfigurationsList.none { it == runConfiguration }) {
            RunManager.getInstance(project).addConfiguration(configuration)
            setSelectedConfiguration(configuration)
        }
        // Runs with the default Run executor, whose action name was the OK button text, and with
        // the event's data context.
        ExecutorRegistryImpl.RunnerHelper.run(project, runConfiguration, configuration, e.dataContext, executor)
    }

    /**
     * Selects only configurations already registered with RunManager. A new one is skipped here
     * and selected after it has been added.
     */
    protected open fun setSelectedConfiguration(configuration: RunnerAndConfigurationSettings) {
        val runConfiguration = configuration.configuration
        val isExistConfiguration = RunManager.getInstance(project).allConfigurationsList
            .any { it == runConfiguration }

        if (isExistConfiguration) {
            RunManager.getInstance(project).selectedConfiguration = configuration
        }
    }

    /**
     * Button state is computed off the UI thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun updateButton(e: AnActionEvent) {
        val moduleNode = getModuleNode()

        e.presentation.isVisible = true
        // The button is enabled only when a module node exists and has at least one profile child.
        e.presentation.isEnabled = moduleNode != null && moduleNode.childCount > 0
    }

    private fun editConfiguration(
        project: Project,
        configuration: RunnerAndConfigurationSettings,
        title: String,
        executor: Executor?,
        oldVmParameters: String,
    ): Boolean {

        val configurable: Configurable = SingleConfigurationConfigurable.editSettings(configuration, executor)
        val dialog = object : SingleConfigurableEditor(
            project, configurable,
            null,
            DialogWrapper.IdeModalityType.IDE
        ) {
            init {
                if (executor != null) {
                    setOKButtonText(executor.actionName)
                }
                // The editor already shows the new VM parameters; the configuration gets the old
                // ones back, so OK applies the shown ones and Cancel leaves the old ones in place.
                val applicationConfiguration = configuration.configuration as ApplicationConfiguration
                applicationConfiguration.vmParameters = oldVmParameters
            }

            override fun getInitialSize(): Dimension {
                return Dimension(650, 500)
            }
        }
        dialog.title = title
        // showAndGet returns true only when the dialog is closed with OK.
        return dialog.showAndGet()
    }

    /**
     * Returns null in a single-module project whose root is not a CheckedTreeNode or does not have
     * exactly one child. In other projects it returns whatever node is selected, which may be a
     * profile node. In that case getModule returns null and getActiveProfiles returns an empty
     * string, because a profile node has no children.
     */
    private fun getModuleNode(): CheckedTreeNode? {
        val moduleProvider = ModuleProvider.getInstance(project)

        // In a single-module project the only module node is used, regardless of the selection
        return if (moduleProvider.isSingleModuleProject()) {
            val rootPpd = tree.model.root
            if (rootPpd is CheckedTreeNode) {
                if (rootPpd.childCount != 1) {
                    return null
                }
                rootPpd.firstChild as? CheckedTreeNode
            } else {
                null
            }
        } else {
            tree.lastSelectedPathComponent as? CheckedTreeNode
        }
    }

}
