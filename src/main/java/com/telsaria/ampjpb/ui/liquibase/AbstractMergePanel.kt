/*
 * Base for panels that merge a pair of changes in the preview dialog's tree. A subclass can
 * rewrite a drop tag's XML into a new tag and update the node's model through changeModelCreator.
 * It can also remove redundant nodes from the tree model and list merge options as rows headed by
 * a bulb icon. Node removal always goes through the tree's model so that the tree view is
 * notified, and removing a last child also removes its parent.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.config.LiquibaseChange
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.intellij.icons.AllIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeNode

abstract class AbstractMergePanel(
    val dialog: ChangeLogPreviewDialog,
    val targetNode: DefaultMutableTreeNode) : VerticalLayoutPanel() {

    val tree = dialog.tree
    /**
     * Defaults to SAFE models; it can be replaced to give rebuilt nodes another danger level.
     */
    var changeModelCreator: ChangeModelCreator = object : ChangeModelCreator() { }

    abstract fun updateXmlTag(selectedNode: DefaultMutableTreeNode)
    abstract fun getDropDownCaption(): String
    abstract fun isCreateChange(): Boolean

    protected fun replaceDropTag(
        addNode: DefaultMutableTreeNode,
        dropTag: XmlTag,
        newTagSource: String)
    {
        val project = dialog.getProject()
        val xmlElementFactory = XmlElementFactory.getInstance(project)
        val newTag = xmlElementFactory.createTagFromText(newTagSource)

        // The PSI edit must run inside a write command. The element returned by replace, not
        // newTag, is the one now in the file, so it is what the node's model wraps.
        val replacedNewTag = WriteCommandAction.runWriteCommandAction(project, Computable<XmlTag> {
                dropTag.replace(newTag) as XmlTag
        })

        addNode.userObject = changeModelCreator.create(replacedNewTag)
    }

    protected fun removeDropAndSelectAdd(
        dropNode: DefaultMutableTreeNode,
        addNode: DefaultMutableTreeNode)
    {
        removeNode(dropNode)
        tree.selectionPath = null
        TreeUtil.selectNode(tree, addNode)
    }

    protected fun removeNode(dropNode: DefaultMutableTreeNode) {
        //удаляем drop
        val parentDropColumnNode: TreeNode? = dropNode.parent
        tree.myTreeModel.removeNodeFromParent(dropNode)

        if (parentDropColumnNode is MutableTreeNode && parentDropColumnNode.childCount == 0) {
            tree.myTreeModel.removeNodeFromParent(parentDropColumnNode)
        }
    }

    protected fun addMergeComponent(mergeComponent: Component) {
        val panel = HorizontalLayoutPanel(6)
        val label = JBLabel()
        label.icon = AllIcons.Actions.IntentionBulb
        panel.add(label)
        panel.add(mergeComponent)

        add(panel)
    }

    protected fun showUnnecessaryDialog(dependsChanges: List<DefaultMutableTreeNode>) {
        if (dependsChanges.isEmpty()) {
            return
        }
        val chooseChangeNodesDialog = ChooseUnnecessaryChangesDialog(dialog.getProject(), dependsChanges)
        // Nothing is removed when the user cancels; on OK each chosen node goes through
        // removeNode, so parents left empty are removed too.
        if (chooseChangeNodesDialog.showAndGet()) { //if OK
            //удаляем все выбранные
            val unnecessaryChangeNodes = chooseChangeNodesDialog.getUnnecessaryChangeNodes()
            for (node in unnecessaryChangeNodes) {
                removeNode(node)
            }
        }
    }


    abstract class ChangeModelCreator {
        open fun create(xmlTag: XmlTag): ChangeModel {
            return ChangeModel(xmlTag, LiquibaseChange.DangerLevel.SAFE)
        }
    }
}
