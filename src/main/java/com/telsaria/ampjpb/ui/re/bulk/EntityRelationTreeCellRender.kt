/*
 * Draws each node of the relation tree. Relation nodes show their name with the current filter
 * text highlighted, using the style, colour and tooltip from the node's presentation. Section and
 * root nodes show bold text, and the tables and views sections also get an icon.
 */
package com.telsaria.ampjpb.ui.re.bulk

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.search.SearchUtil
import com.intellij.ui.CheckboxTree
import com.intellij.util.ui.UIUtil
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

class EntityRelationTreeCellRender(private val filterSupplier: () -> String) : CheckboxTree.CheckboxTreeCellRenderer() {
    override fun customizeRenderer(
        tree: JTree,
        value: Any,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        when (value) {
            is RelationNode -> {
                val text = value.relation.name
                // The background follows selection and is passed to appendFragments so that
                // highlighted fragments match the row.
                val background = UIUtil.getTreeBackground(selected, true)
                UIUtil.changeBackGround(this, background)
                val presentation = value.getPresentation()
                val attributes = presentation.simpleTextAttributes
                SearchUtil.appendFragments(
                    filterSupplier(),
                    text,
                    attributes.style,
                    attributes.fgColor,
                    background,
                    textRenderer
                )
                toolTipText = presentation.toolTipText
            }
            is DefaultMutableTreeNode -> {
                val userObject = value.userObject
                // A null user object renders as empty text.
                val text = userObject?.toString() ?: ""
                textRenderer.append(
                    text,
                    SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
                )
                if (tree is EntityRelationTree) {
                    // Only the tables and views sections get icons; mapped relations and the root
                    // get none.
                    textRenderer.icon = when (value) {
                        tree.tablesNode -> AllIcons.Nodes.DataTables
                        tree.viewsNode -> AllIcons.Nodes.DataSchema
                        else -> null
                    }
                }
            }
        }
    }
}
