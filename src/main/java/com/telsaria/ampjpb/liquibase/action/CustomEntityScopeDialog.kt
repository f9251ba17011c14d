/*
 * Shows a modal checkbox tree of the entities in one persistence unit and returns the ones the
 * user leaves checked. The constructor adds one node per entity under the tree's root and clears
 * every check. It then re-checks the nodes whose fully qualified name matches one of the passed
 * entities. createCenterPanel wraps the tree with select-all and unselect-all toolbar buttons, and
 * doValidate keeps OK disabled while nothing is checked. showAndGetResult runs the dialog and maps
 * the checked nodes back to their entity objects.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.getSelectedNodes
import com.telsaria.ampjpb.util.selectAllChildNodes
import com.telsaria.ampjpb.util.unselectAllChildNodes
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ToolbarDecorator
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.tree.DefaultTreeModel
import kotlin.sequences.asSequence

class CustomEntityScopeDialog(
    project: Project,
    val persistenceUnit: PersistenceUnit?,
    selectedEntities: List<EntityPsi>
) : HDialogWrapper(project) {

    private val entityTree = EntityCheckBoxTree()

    init {
        title = EntityResourceBundle.message("select.entities")

        // With a null persistence unit no entity nodes are added, so the dialog opens with an
        // empty tree.
        persistenceUnit?.let { pu ->
            val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)
            // Entities are searched in the project's whole scope, including libraries, not in any
            // narrower diff scope.
            persistenceUnitLoader.getEntitiesForPersistenceUnit(pu, project, GlobalSearchScope.allScope(project)).asSequence()
                .forEach { e -> entityTree.rootNode.add(CheckedTreeNode(e)) }
        }

        // New CheckedTreeNode instances start out checked, so everything is cleared first and only
        // the matching entities end up checked.
        unselectAllChildNodes(entityTree.rootNode)
        selectEntities(selectedEntities.asSequence().map(EntityPsi::fqn).toList())

        // DialogWrapper.init builds the UI by calling createCenterPanel, so the tree must already
        // be filled at this point.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val toolbarDecorator = ToolbarDecorator.createDecorator(entityTree)
            .addExtraAction(object : AnAction({ EntityResourceBundle.message("ViewPropertiesPanel.selectAll") }, AllIcons.Actions.Selectall) {
                override fun actionPerformed(e: AnActionEvent) {
                    selectAllChildNodes(entityTree.rootNode)
                    // The helper changes the nodes' check state without firing model events, so
                    // the tree is repainted by hand.
                    entityTree.updateUI()
                }
            })
            .addExtraAction(object : AnAction({ EntityResourceBundle.message("ViewPropertiesPanel.unselectAll") }, AllIcons.Actions.Unselectall) {
                override fun actionPerformed(e: AnActionEvent) {
                    unselectAllChildNodes(entityTree.rootNode)
                    entityTree.updateUI()
                }
            })
        toolbarDecorator.setPreferredSize(Dimension(350, 400))
        (entityTree.model as DefaultTreeModel).nodeStructureChanged(entityTree.rootNode)
        return toolbarDecorator.createPanel()
    }

    override fun doValidate(): ValidationInfo? {
        // A non-null ValidationInfo blocks OK, so the dialog cannot be confirmed with zero
        // entities.
        return if (entityTree.rootNode.getSelectedNodes().isEmpty()) {
            ValidationInfo(EntityResourceBundle.message("select.at.least.one.entity"))
        } else {
            super.doValidate()
        }
    }

    private fun selectEntities(fqns: List<String>) {
        // An empty list leaves every node unchecked.
        if (fqns.isEmpty()) {
            return
        }

        // A node is checked when its user object is an Entity whose fqn is in the list. For
        // example, fqns ["a.B"] checks only the node whose entity fqn is "a.B". Other nodes keep
        // their current state.
        entityTree.rootNode.children().asSequence()
            .filter { n ->
                n is CheckedTreeNode
                        && (n.userObject as? Entity)?.fqn.let { it != null && fqns.contains(it) }
            }
            .forEach { (it as CheckedTreeNode).isChecked = true }
    }

    /**
     * Returns an empty list on cancel. Checked nodes whose user object is not an EntityPsi are
     * dropped.
     */
    fun showAndGetResult(): List<EntityPsi> {
        return if (showAndGet()) {
            entityTree.rootNode.getSelectedNodes()
                .mapNotNull { (it as CheckedTreeNode).userObject as? EntityPsi }
        } else {
            emptyList()
        }
    }
}
