/*
 * Renders the profile filter tree. A profile node shows its profile name next to its checkbox, and
 * a module node hides the checkbox and shows a module icon with the module name.
 */
package com.telsaria.ampsbb.structure.filter

import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import javax.swing.JTree

class ProfileTreeRenderer : CheckboxTree.CheckboxTreeCellRenderer() {

    override fun customizeRenderer(
        tree: JTree,
        value: Any, selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        // Values that are not CheckedTreeNode get no text. Nodes whose user object is neither a
        // profile nor a module also get no text, and that includes the root's string label.
        val node = value as? CheckedTreeNode ?: return
        when (val userObject = node.userObject) {
            is ProfileItem -> {
                textRenderer.append(userObject.profileName)
            }

            is Module -> {
                checkbox.isVisible = false
                textRenderer.icon = AllIcons.Nodes.Module
                textRenderer.append(userObject.name)
            }
        }
    }

}
