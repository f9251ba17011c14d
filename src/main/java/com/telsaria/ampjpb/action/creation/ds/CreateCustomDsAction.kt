package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.BuddyActionUpdater
import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceActionsPlace
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

open class CreateCustomDsAction : JpbProjectAction(JpaIcons.Tree.DATA_STORES) {

    override fun skipLicenseCheck() = true

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        DataStoreManagerExtension.getInstance()
            .createDataStore(project)
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // In a global action place the action is always shown and enabled, with no node to
        // inspect.
        if (BuddyActionUpdater.getInstance(project).isGlobalActionPlace(e)) {
            e.presentation.setEnabledAndVisible(true)
            return
        }

        // Outside global places the action appears only when the selected structure node is a
        // DataSourceActionsPlace; a missing node hides it.
        val selectedNode = e.getData(StructureKeys.STRUCTURE_NODE) as NodeDescriptor<*>?
        e.presentation.setEnabledAndVisible(selectedNode is DataSourceActionsPlace)
    }

    override fun isIncorrectProject(project: Project, e: AnActionEvent): Boolean = project.isDisposed

    /**
     * Update runs on a background thread, so customUpdate must not touch Swing state directly.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun isVisibleByProjectDependency(project: Project, module: Module?) = true
}
