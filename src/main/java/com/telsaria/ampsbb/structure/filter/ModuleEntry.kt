/*
 * Builds the checkbox tree branch for one module. The module becomes the parent node, and each of
 * its profile items becomes a child node. Each child holds a new ProfileItem copied from the given
 * one, not the given object itself.
 */
package com.telsaria.ampsbb.structure.filter

import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.openapi.module.Module
import com.intellij.ui.CheckedTreeNode

internal class ModuleEntry(private val module: Module, private val profiles: List<ProfileItem>) {

    fun createNode(): CheckedTreeNode {
        val moduleNode = CheckedTreeNode(module)
        // Child nodes keep the order of the profiles list.
        profiles.asSequence()
            .map { copy(it) }
            .map(::createProfileNode)
            .forEach { moduleNode.add(it) }
        return moduleNode
    }

    internal fun createProfileNode(profileItem: ProfileItem): CheckedTreeNode {
        return CheckedTreeNode(profileItem)
    }

    /**
     * Copies only these four properties, so any other property of ProfileItem keeps the default it
     * has after construction.
     */
    private fun copy(item: ProfileItem): ProfileItem {
        return ProfileItem().apply {
            profileName = item.profileName
            isCreatedByUser = item.isCreatedByUser
            isInTestRoot = item.isInTestRoot
            moduleName = item.moduleName
        }
    }
}
