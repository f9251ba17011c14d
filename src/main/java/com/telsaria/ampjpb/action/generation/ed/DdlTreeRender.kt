/*
 * Renders nodes of the DDL tree. A node holding a ChangeLogModel is drawn as a bold generated-DDL
 * label with the changelog icon. Every other node goes to the default changelog renderer. Location
 * strings are split at camel-case boundaries.
 */
package com.telsaria.ampjpb.action.generation.ed

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.liquibase.ChangeLogModel
import com.telsaria.ampjpb.ui.liquibase.DefaultChangeLogTreeCellRender
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class DdlTreeRender : DefaultChangeLogTreeCellRender() {

    override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
        // Values that are not tree nodes render nothing.
        if (value !is DefaultMutableTreeNode) {
            return
        }
        if (value.userObject is ChangeLogModel) {
            append(EntityResourceBundle.message("generated.ddl"), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            setIcon(JpaIcons.Liquibase.Changelog)
        } else {
            super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
        }
    }

    override fun getLocationString(tagName: String): String {
        return HProjectUtils.separateByCamelCase(tagName)
    }
}
