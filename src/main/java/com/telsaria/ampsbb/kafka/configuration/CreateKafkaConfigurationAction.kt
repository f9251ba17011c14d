/*
 * Adds an IDE action that opens a Kafka configuration dialog and applies what the user confirms.
 * `update` decides whether the action is shown, based on where it was invoked. Invoking it first
 * asks `CompositeProjectUtils.selectModule` for a module, then opens the dialog for that module.
 * On OK, the dialog's result is handed to `KafkaConfigurer`, together with the module that owns
 * the chosen directory.
 */
package com.telsaria.ampsbb.kafka.configuration

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.action.isFromConfigurationPopup
import com.telsaria.ampsbb.action.isGlobalActionPlace
import com.telsaria.ampsbb.action.isNavigatorContextMenu
import com.telsaria.ampsbb.action.isUnderJavaPackage
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.kafka.configuration.tree.KafkaConfigurationSection
import com.telsaria.ampsbb.kafka.util.KafkaBundle
import com.telsaria.ampsbb.structure.configuration.security.SpringSecurityConfiguration
import com.telsaria.ampsbb.util.CompositeProjectUtils
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module

class CreateKafkaConfigurationAction : BasePluginAnAction(SpringIcons.Configurations.kafkaIcon) {
    init {
        templatePresentation.text = KafkaBundle.message("kafka.configuration")
    }

    override fun update(e: AnActionEvent) {
        val project = e.project

        // Global action places, Java packages and the configuration popup show the action with no
        // further checks.
        if (e.isGlobalActionPlace() || e.isUnderJavaPackage() || e.isFromConfigurationPopup()) {
            e.presentation.isEnabledAndVisible = true
        } else if (e.isNavigatorContextMenu()) {
            val section = e.getData(StructureKeys.STRUCTURE_NODE)

            // In the navigator context menu, the action appears only on a
            // `KafkaConfigurationSection` node, and only when
            // `SpringSecurityConfiguration.getInstance` returns non-null for the project.
            e.presentation.isEnabledAndVisible = project != null
                    && section is KafkaConfigurationSection
                    && SpringSecurityConfiguration.getInstance(project) != null
        } else {
            e.presentation.isEnabledAndVisible = false
        }
    }

    /**
     * `update` reads the event's data context and presentation on the event dispatch thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.EDT
    }

    override fun doActionPerformed(e: AnActionEvent) {
        CompositeProjectUtils.selectModule(e) { module -> showDialog(module) }
    }

    private fun showDialog(initialModule: Module) {
        val dialog = KafkaConfigurationDialog(initialModule)
        // `showAndGet` returns true only when the dialog is closed with OK; cancelling leaves the
        // project untouched.
        if (dialog.showAndGet()) {
            val result = dialog.createResult()
            val classInfo = result.classInfo

            // The target module comes from the directory picked in the dialog, not from
            // `initialModule`. If that directory or its module is null, nothing is configured.
            val module = classInfo.psiDirectory?.module() ?: return

            (KafkaConfigurer(result, HModule.of(module)) as SpringModuleConfigurer).configure()
        }
    }
}
