/*
 * Structure-panel action that opens the settings page for the selected PluginSettingSection node.
 * It is enabled and visible only when that kind of node is selected. The whole action is available
 * only in projects that HProjectUtils.isSpringDataProject accepts.
 */
package com.telsaria.ampsbb.structure.settings

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class EditPluginSettingsAction : JpbProjectAction() {

    override fun skipLicenseCheck() = true

    /**
     * If no node is selected, or the node is another type, the safe cast gives null and the action
     * does nothing.
     */
    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        (e.getData(StructureKeys.STRUCTURE_NODE) as? PluginSettingSection)?.let {
            it.navigate(true)
        }
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // Enabled and visible are set together, so selecting any other node hides the action
        // instead of just greying it out.
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        e.presentation.setEnabledAndVisible(selectedNode is PluginSettingSection)
    }

    /**
     * BGT makes customUpdate run on a background thread, so it must only read event data and not
     * touch the UI.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun isVisibleByProjectDependency(project: Project, module: Module?): Boolean {
        return HProjectUtils.isSpringDataProject(project, module)
    }
}
