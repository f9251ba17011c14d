/*
 * Opens the actuator configuration dialog for the modules in the current navigator scope. update
 * hides the action unless it comes from an actuator configuration section node or the
 * configuration popup; it also hides it when every module with source roots already has the
 * actuator dependency. On perform, if exactly one module qualifies, its dialog opens directly;
 * otherwise a popup lists one ActuatorSettingsAction per module. Each entry's enabled state comes
 * from the subclass's isEnabledActionInMultiModuleApplication. Both paths share
 * getActuatorSettingsForEachModule, which drops modules without source roots.
 */
package com.telsaria.actuator.navigator

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.action.isInNavigatorToolbar
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.action.isNodeContextMenu
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.structure.util.NodeScope
import com.telsaria.ampsbb.structure.util.getNodeScope
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.jetbrains.rd.util.firstOrNull

abstract class AbstractActuatorConfigurationAction : BasePluginAnAction(SpringIcons.Configurations.actuatorIcon) {

    override fun doActionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val nodeScope = getNodeScope(e, project)
        val allModules = nodeScope.modules
        val modulesSettings = getActuatorSettingsForEachModule(allModules)
        // Zero or several qualifying modules fall through to the popup branch.
        if (modulesSettings.size == 1) {
            modulesSettings.firstOrNull()?.key?.let {
                ConfigureActuatorsDialog(it).show()
            }
        } else {
            // sortedBy is stable, so this gives enabled modules first, each group alphabetical;
            // e.g. b(enabled), a(disabled), c(enabled) becomes b, c, a.
            val actionGroup = modulesSettings.asSequence()
                    .map { (module, moduleSettings) ->
                        ActuatorSettingsAction.ActionParams(module, isEnabledActionInMultiModuleApplication(moduleSettings))
                    }
                    .sortedBy { it.name }
                    .sortedBy { !it.isEnabled } //disabled should be at the end of list
                    .toList()
                    .map { ActuatorSettingsAction(it) }
                    .toList()
            // The arguments turn off numbering, show disabled actions greyed out rather than
            // hiding them, ignore mnemonics and cap the visible rows at 10.
            JBPopupFactory.getInstance().createActionGroupPopup(
                    SpringBundle.message("select.module.pop.up.title"),
                    DefaultActionGroup(actionGroup),
                    e.dataContext,
                    false,
                    true,
                    false,
                    null, 10, null)
                    .showInBestPositionFor(e.dataContext)
        }
    }

    /**
     * Falls back to the whole project when the event carries no node scope.
     */
    private fun getNodeScope(e: AnActionEvent, project: Project): NodeScope {
        return e.getNodeScope() ?: NodeScope.project(project)
    }

    abstract fun isEnabledActionInMultiModuleApplication(actuatorSettings: ActuatorSettingsInfo): Boolean

    /**
     * Runs on the background thread because the check walks module roots and settings.
     */
    override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return

        val isActuatorConfigurationSectionNode = e.isNodeContextMenu(ActuatorConfigurationSection::class)
        val isDependenciesPopup = e.isFromConfigurationPopup()
        // Outside the section node and the configuration popup, the action is neither shown nor
        // usable.
        if (!isActuatorConfigurationSectionNode && !isDependenciesPopup) {
            e.presentation.setEnabledAndVisible(false)
            return
        }

        //check actuators dependency
        val hasActuatorsDependency = hasActuatorDependencyInScope(e, project)
        // The action is offered only while some module still lacks the dependency.
        e.presentation.setEnabledAndVisible(!hasActuatorsDependency)
    }

    private fun hasActuatorDependencyInScope(e: AnActionEvent, project: Project): Boolean {
        // The navigator toolbar always checks the whole project, whatever node is selected; other
        // contexts yield null, which counts as no dependency and leaves the action visible.
        val nodeScope = when {
            e.isInNavigatorToolbar() -> NodeScope.project(project)
            e.isNavigatorContextMenu() || e.isFromConfigurationPopup() -> getNodeScope(e, project)
            else -> null
        }
        return nodeScope?.hasActuatorsDependency() ?: false
    }

    private fun NodeScope.hasActuatorsDependency(): Boolean {
        val allModules = modules
        val modulesSettings = getActuatorSettingsForEachModule(allModules)
        // With no module that has source roots there is nothing to configure, so the action is
        // hidden.
        if (modulesSettings.isEmpty()) {
            return true // all modules settings have ActuatorsStarterDependency
        }
        return modulesSettings.values.all { it.hasActuatorsDependency }
    }

    /**
     * Modules without source roots never appear in the popup and never count in the dependency
     * check.
     */
    private fun getActuatorSettingsForEachModule(modules: List<Module>): Map<Module, ActuatorSettingsInfo> {
        return modules.asSequence()
                .filter { module ->
                    ModuleRootManager.getInstance(module).sourceRoots.isNotEmpty()
                }
                .map { it to it.getActuatorSettingsInfo() }
                .toMap()
    }


    /**
     * One popup entry that opens the dialog for its own module.
     */
    class ActuatorSettingsAction(private val params: ActionParams) : AnAction(params.name, null, AllIcons.Nodes.Module) {

        /**
         * The update only reads a stored flag, so the UI thread is sufficient.
         */
        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        override fun update(e: AnActionEvent) {
            super.update(e)
            e.presentation.isEnabled = params.isEnabled
        }

        override fun actionPerformed(e: AnActionEvent) {
            ConfigureActuatorsDialog(params.module).show()
        }

        data class ActionParams(val name: String,
                                val module: Module,
                                val isEnabled: Boolean) {

            /**
             * The module name serves as both the popup label and the sort key.
             */
            constructor(module: Module, isEnabled: Boolean) : this(module.name, module, isEnabled)

        }

    }

}
