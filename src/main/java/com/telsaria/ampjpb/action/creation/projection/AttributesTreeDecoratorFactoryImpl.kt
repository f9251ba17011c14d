/*
 * Builds the toolbar shown to the left of a checkbox tree of entity attributes, with actions to
 * select basic attributes, clear checks, and expand or collapse the tree. Both selection actions
 * share one root node. Each walks the root's descendants, sets the checked flag on the nodes
 * directly, then calls updateUI so the tree redraws. Their update methods run on the EDT and work
 * out whether the button is enabled from the current checks each time. Subclasses can supply their
 * own select action through getSelectBaseAttributesAction.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ToolbarDecorator
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.Icon

open class AttributesTreeDecoratorFactoryImpl
    : AttributesTreeDecoratorFactory() {

    // Extra actions appear in the order they are added: select basic, unselect all, expand all,
    // collapse all.
    override fun getDecorator(attributesTree: CheckboxTree,
                              rootNode: CheckedTreeNode): ToolbarDecorator = ToolbarDecorator.createDecorator(
            attributesTree)
            .setToolbarPosition(ActionToolbarPosition.LEFT)
            .setPanelBorder(JBUI.Borders.empty())
            .addExtraAction(getSelectBaseAttributesAction(attributesTree, rootNode))
            .addExtraAction(UnselectAllAttributesAction(
                    attributesTree,
                    rootNode,
                    EntityResourceBundle.message("ViewPropertiesPanel.unselectAll"),
                    AllIcons.Actions.Unselectall))
            .addExtraAction(object : AnAction(
                    EntityResourceBundle.message("ViewPropertiesPanel.expandAll"),
                    null, AllIcons.Actions.Expandall) {
                override fun actionPerformed(e: AnActionEvent) {
                    TreeUtil.expandAll(attributesTree)
                }
            })
            .addExtraAction(object : AnAction(
                    EntityResourceBundle.message("ViewPropertiesPanel.collapseAll"),
                    null, AllIcons.Actions.Collapseall) {
                override fun actionPerformed(e: AnActionEvent) {
                    TreeUtil.collapseAll(attributesTree, 0)
                }
            })
            .disableRemoveAction()
            .setMinimumSize(JBDimension(200, 200))

    // getDecorator calls this hook, so a subclass can return its own SelectBaseAttributesAction
    // with different rules.
    open fun getSelectBaseAttributesAction(attributesTree: CheckboxTree, rootNode: CheckedTreeNode): SelectBaseAttributesAction =
            SelectBaseAttributesAction(attributesTree, rootNode)

    // The text is passed as both the action's name and its description.
    open class SelectBaseAttributesAction(
            val attributesTree: CheckboxTree,
            val rootAttrNode: CheckedTreeNode,
            val text: String = EntityResourceBundle.message("ViewPropertiesPanel.selectBasicAttributes"),
            val icon: Icon = AllIcons.Actions.Selectall
    ) : AnAction(text, text, icon) {

        override fun actionPerformed(e: AnActionEvent) {
            // The callback checks each basic node it visits, so check() then returns true and the
            // walk never stops early. Every basic node ends up checked, including the root if it
            // holds no AttributeNodeModel.
            checkBaseFields(rootAttrNode) { it.isChecked = true
            }

            // The nodes were changed directly rather than through the tree model, so the tree is
            // told to redraw.
            attributesTree.updateUI()
        }

        override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = isEnabledBtn()
            e.presentation.isVisible = true
        }

        // Passing no callback makes this a read-only check: the button is enabled while at least
        // one basic node is unchecked.
        open fun isEnabledBtn(): Boolean = !checkBaseFields(rootAttrNode)

        // The update method reads Swing tree nodes, so it runs on the event dispatch thread.
        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        // Returns true when every basic attribute node is checked; checkAction is applied to each basic attribute node visited
        open fun checkBaseFields(rootNode: CheckedTreeNode,
                                 checkAction: ((attrNode: CheckedTreeNode) -> Unit)? = null): Boolean {
            // Visits the root and all its descendants; nodes that are not CheckedTreeNode are
            // skipped.
            TreeUtil.treeNodeTraverser(rootNode).forEach { node ->
                if (node !is CheckedTreeNode) {
                    return@forEach
                }

                val attrNode = node
                // Runs the callback only on basic nodes and reports the node's state after the
                // callback has run.
                fun check(): Boolean {
                    checkAction?.invoke(attrNode)
                    return attrNode.isChecked
                }

                // Embedded attributes, attributes with a cardinality, and element collections
                // whose type is an EntityPsi short-circuit to true without calling check(). They
                // are neither changed nor required to be checked: a node with a cardinality passes
                // even when unchecked. Nodes without an AttributeNodeModel are treated as basic.
                val checked = (attrNode.userObject as? AttributeNodeModel)?.let {
                    val entityAttribute = it.entityAttribute
                    entityAttribute.isEmbedded ||
                            entityAttribute.cardinality != null ||
                            (entityAttribute.isElementCollection && entityAttribute.type is EntityPsi) ||
                            check()
                } ?: check()

                // The first unchecked basic node ends the walk with false.
                if (!checked) {
                    return false
                }
            }

            return true
        }
    }

    // Clears checks under the shared root. Because this is an inner class, it can only be created
    // through an instance of the factory.
    inner class UnselectAllAttributesAction(
            private val attributesTree: CheckboxTree,
            private val rootAttrNode: CheckedTreeNode,
            val text: String,
            val icon: Icon
    ) : AnAction(text, text, icon) {

        override fun actionPerformed(e: AnActionEvent) {
            uncheckChildNodes(rootAttrNode)
            attributesTree.updateUI()
        }

        override fun update(e: AnActionEvent) {
            e.presentation.isEnabled = AbstractAttributesTreeDialog.hasCheckedChildNode(rootAttrNode)
            e.presentation.isVisible = true
        }

        override fun getActionUpdateThread() = ActionUpdateThread.EDT

        /**
         * Clears depth-first and leaves the root's own flag alone. A disabled node keeps its
         * state, and its whole subtree is skipped too.
         */
        private fun uncheckChildNodes(rootNode: CheckedTreeNode) {
            for (rootIdx in 0 until rootNode.childCount) {
                (rootNode.getChildAt(rootIdx) as? CheckedTreeNode)?.let { attrNode ->
                    if (attrNode.isEnabled) {
                        attrNode.isChecked = false
                        uncheckChildNodes(attrNode)
                    }
                }
            }
        }
    }
}
