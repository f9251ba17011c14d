/*
 * Entity-creation action for bulk reverse engineering that picks its target directory and data
 * store from project state and the selected structure node. The directory comes from the last
 * remembered creation package, resolved against the guessed project root, and each failed step
 * falls back to the parent's choice. The data store is the one behind a selected data source
 * section, or else the single custom relational store.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.DataSourceSection
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager

open class BulkReverseEngineeringAction(actionName: String) : CreateEntityAction(actionName) {

    override fun skipLicenseCheck(): Boolean {
        return false
    }

    override fun foundPackageForCreation(project: Project, e: AnActionEvent): PsiDirectory? {
        val lastEntityCreationPackage =
            JpaBuddyIdeaProjectConfig.getInstance(project).reLastEntityCreationPackage
        val guessProjectDir = ProjectUtil.guessProjectDir(project)

        // Example: a stored path that no longer exists under the project root makes
        // findRelativeFile return null, so the parent's directory is used instead.
        if (!lastEntityCreationPackage.isNullOrBlank() && guessProjectDir != null) {
            val foundVfDir = VfsUtil.findRelativeFile(lastEntityCreationPackage, guessProjectDir)
                ?: return super.foundPackageForCreation(project, e)
            return PsiManager.getInstance(project).findDirectory(foundVfDir)
                ?: return super.foundPackageForCreation(project, e)
        }
        return super.foundPackageForCreation(project, e)
    }

    protected open fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
        val selectedNode = event.getData(StructureKeys.STRUCTURE_NODE)

        if (selectedNode is DataSourceSection
        ) {
            return selectedNode.dataStore as? AbstractRdbmsStore
        }

        return findCustomDataStore(event)
    }

    protected fun findCustomDataStore(event: AnActionEvent): AbstractRdbmsStore? {
        val project = event.project ?: return null
        val customStores = DataSourceLoader.getInstance(project).customDataStores
        val rdbmsStores = customStores.filterIsInstance<AbstractRdbmsStore>()
        // Zero or several relational custom stores give null, because no single store can be
        // picked.
        return if (rdbmsStores.size == 1) rdbmsStores.firstOrNull() else null
    }

    /**
     * The action is visible if the parent rule allows it, or if the event's structure node is a
     * data source section.
     */
    override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
        if (super.isNonIdeaViewVisibleAction(event)) {
            return true;
        }

        val node = event.getData(StructureKeys.STRUCTURE_NODE)
        if (node is DataSourceSection) {
            return true
        }

        return false
    }

    /**
     * The base implementation selects no tables; subclasses may override it.
     */
    protected open fun getSelectedTableNames(event: AnActionEvent): Array<String> {
        return emptyArray()
    }
}
