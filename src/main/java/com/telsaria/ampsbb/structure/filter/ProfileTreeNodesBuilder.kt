/*
 * Collects module entries on background threads and later turns them into a checkbox tree on the
 * UI thread. addModule looks up the module's profile items through ProfileService right away and
 * stores the resulting entry in a synchronized list. createRootNode builds the tree from that
 * list. It puts each entry's module node, with its profile children, under a root labelled
 * Profiles.
 */
package com.telsaria.ampsbb.structure.filter

import com.telsaria.ampsbb.service.ProfileService
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.ui.CheckedTreeNode
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import java.util.Collections

class ProfileTreeNodesBuilder(project: Project) {

    private val profileService: ProfileService = ProfileService.getInstance(project)
    private var moduleEntries: MutableList<ModuleEntry> = Collections.synchronizedList(ArrayList())

    @RequiresBackgroundThread
    fun addModule(module: Module) {
        val moduleEntry = createModuleEntry(module)
        moduleEntries.add(moduleEntry)
    }

    @RequiresEdt
    fun createRootNode(): CheckedTreeNode {
        val rootNode = CheckedTreeNode("Profiles")
        // Copying the list while holding its own lock gives a snapshot. Modules added from
        // background threads while the tree is being built then cannot disturb the iteration.
        synchronized(moduleEntries) { moduleEntries.toList() }.asSequence()
            .map { it.createNode() }
            .forEach { rootNode.add(it) }
        return rootNode
    }

    private fun createModuleEntry(module: Module): ModuleEntry {
        val profileItems = profileService.getProfileItems(module)
        return ModuleEntry(module, profileItems)
    }

}
