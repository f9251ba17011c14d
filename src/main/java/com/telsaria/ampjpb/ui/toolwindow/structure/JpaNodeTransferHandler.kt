/*
 * Lets entity nodes in the structure tree be dragged onto a persistence unit to reassign them.
 * createTransferable wraps the first selected node in a JVM-local transferable. canImport accepts
 * a drop only when the payload is a JpaEntitySection that is not scanned and whose current parent
 * is not the target unit. importData repeats the same-parent check and hands the entity, its old
 * unit and its new unit to PersistenceUnitLoader.moveEntity. getPersistenceUnit resolves a drop
 * onto an entity node to that entity's parent section.
 */
package com.telsaria.ampjpb.ui.toolwindow.structure

import com.telsaria.ampintellij.ui.structure.HSection
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.PersistenceUnitSection
import com.telsaria.ampjpb.util.getSelectedNodes
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.project.Project
import com.intellij.ui.treeStructure.Tree

import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException

import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.TransferHandler
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

class JpaNodeTransferHandler(val tree: Tree, project: Project) : TransferHandler() {
    private val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)

    override fun createTransferable(c: JComponent?): Transferable? {
        // Only one node is dragged, even when several are selected.
        val selectedNode = getSelectedNodes(tree).firstOrNull() ?: return null
        return JpaItemTransferable(selectedNode)
    }

    override fun canImport(support: TransferSupport?): Boolean {
        if (support?.isDrop != true) return false
        support.setShowDropLocation(true)
        // The cast assumes the handler is installed on a JTree, so the drop location carries a
        // tree path.
        val targetPath = (support.dropLocation as JTree.DropLocation).path ?: return false
        val movedNode = support.transferable
            .getTransferData(JpaItemTransferable.dataFlavor)
        val targetNode = getPersistenceUnit(targetPath) ?: return false
        if (movedNode !is JpaEntitySection) return false
        // Scanned entities are rejected as drop payloads.
        if (movedNode.scanned) return false
        val movedNodeParent = movedNode.parentDescriptor
        // Dropping back onto the unit that already holds the entity is refused, which also covers
        // dropping onto a sibling entity in that unit.
        if (movedNodeParent is PersistenceUnitSection && movedNodeParent == targetNode) return false
        return true
    }

    override fun importData(support: TransferSupport): Boolean {
        if (!support.isDrop) return false
        val targetPath = (support.dropLocation as JTree.DropLocation).path ?: return false
        val transferable = support.transferable
        val targetNode = getPersistenceUnit(targetPath) ?: return false
        // The cast relies on canImport having already admitted only JpaEntitySection payloads.
        val movedNode = transferable.getTransferData(JpaItemTransferable.dataFlavor)
                as JpaEntitySection
        val movedNodeParent = movedNode.parentDescriptor
        if (movedNodeParent is PersistenceUnitSection && movedNodeParent == targetNode) return false
        // Either unit argument is null when the section is not a PersistenceUnitSection, for
        // example when an entity sits under some other parent section.
        persistenceUnitLoader.moveEntity(
            movedNode.entity,
            (movedNodeParent as? PersistenceUnitSection)?.persistenceUnit,
            (targetNode as? PersistenceUnitSection)?.persistenceUnit
        )
        return true
    }

    private fun getPersistenceUnit(path: TreePath): HSection<*>? {
        // Example: dropping on an entity under unit A yields A's section, dropping on A itself
        // yields A, and any other node yields null.
        val node = (path.lastPathComponent as? DefaultMutableTreeNode)?.userObject as? HSection<*> ?: return null
        return when (node) {
            is PersistenceUnitSection -> node
            is JpaEntitySection -> (node.parentDescriptor as? HSection<*>) ?: return null
            else -> null
        }
    }

    override fun getSourceActions(c: JComponent?): Int {
        // Only moves are offered, never copy or link.
        return MOVE
    }

    class JpaItemTransferable(val node: NodeDescriptor<*>) : Transferable {
        companion object {
            /**
             * The flavor is a JVM-local object flavor keyed on NodeDescriptor, matching the
             * dragged NodeDescriptor payload.
             */
            val dataFlavor = DataFlavor(
                DataFlavor.javaJVMLocalObjectMimeType + ";class=" + NodeDescriptor::class.java.name,
                "Persistence Unit",
                NodeDescriptor::class.java.classLoader
            )
        }

        override fun getTransferData(flavor: DataFlavor?): Any {
            // The node instance itself is returned, so the drop side receives the same descriptor
            // object that was dragged.
            if (flavor == dataFlavor) return node
            else throw UnsupportedFlavorException(flavor)
        }

        override fun isDataFlavorSupported(flavor: DataFlavor?): Boolean {
            return flavor == dataFlavor
        }

        override fun getTransferDataFlavors(): Array<out DataFlavor> {
            return arrayOf(dataFlavor)
        }
    }
}
