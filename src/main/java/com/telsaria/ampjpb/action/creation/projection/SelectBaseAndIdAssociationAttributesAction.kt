/*
 * Adds a second mode to the attributes tree's "select basic attributes" button, which can also
 * select the identifier of each to-one association. When the root has no to-one attribute that is
 * not an aggregate reference, the button behaves as the inherited one. Otherwise a single-choice
 * popup offers two SelectAction items, and the chosen item checks nodes before the tree is
 * repainted. checkBaseAndIdAssociationFields has two modes. With no callback it reports whether
 * every relevant node is already checked, which drives isEnabledBtn. With a callback it checks
 * nodes and builds id child nodes for flat associations through the dialog.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleListCellRenderer
import java.awt.Component
import javax.swing.ListSelectionModel
import javax.swing.tree.TreePath

class SelectBaseAndIdAssociationAttributesAction(
    attributesTree: CheckboxTree,
    rootNode: CheckedTreeNode,
    val dialog: AttributesTreeDialog
) :
    AttributesTreeDecoratorFactoryImpl.SelectBaseAttributesAction(attributesTree, rootNode) {

    override fun actionPerformed(e: AnActionEvent) {

        // Nothing beyond basic attributes can be chosen here, so the inherited behaviour is used
        // unchanged.
        if (isNotExistAssociationAttribute()) {
            super.actionPerformed(e)
        } else {
            val actions = listOf(
                    SelectBasicAttributesAction(),
                    SelectBasicAndIdAssociationAttributesAction()
            )
            val popup = JBPopupFactory.getInstance()
                .createPopupChooserBuilder(actions)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setTitle(text)
                .setRenderer(SelectAction.renderer)
                .setItemChosenCallback { item: SelectAction ->
                    item()
                    // Repaints the tree so the checkbox states changed by the chosen item are
                    // shown.
                    attributesTree.updateUI()
                }
                .createPopup()

            showPopup(e, popup)
        }
    }

    /**
     * Returns false at the first root child that is a to-one association (cardinality set, no
     * collection type) and not a JDBC aggregate reference. It returns true at the first child that
     * is not a CheckedTreeNode or has no AttributeNodeModel, so later children are not inspected,
     * and it also returns true when no child matches.
     */
    private fun isNotExistAssociationAttribute(): Boolean {
        for (index in 0 until rootAttrNode.childCount) {
            val attrNode = rootAttrNode.getChildAt(index) as? CheckedTreeNode ?: return true
            val attrNodeModel = attrNode.userObject as? AttributeNodeModel ?: return true
            val attribute = attrNodeModel.entityAttribute
            val isAggregateReferenceAttr = attribute is JdbcAttributePsi && attribute.isAggregateReference
            if (!isAggregateReferenceAttr && attribute.cardinality != null && attribute.collectionType == null) {
                return false
            }
        }
        return true
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // Uses the same test as actionPerformed, so the label reads "select all" exactly when the
        // popup will be offered.
        e.presentation.text =
            if (isNotExistAssociationAttribute())
                message("ViewPropertiesPanel.selectBasicAttributes")
            else
                message("ViewPropertiesPanel.selectAllAttributes")
    }

    private fun showPopup(e: AnActionEvent, popup: JBPopup) {
        // A component source exists when the action came from a click on the button; otherwise the
        // popup is placed from the data context.
        val actionBtn = e.inputEvent?.source as? Component
        if (actionBtn != null) {
            popup.showUnderneathOf(actionBtn)
        } else {
            popup.showInBestPositionFor(e.dataContext)
        }
    }

    /**
     * Query mode (no callback) returns true once every basic and to-one association node is
     * checked, which disables the button.
     */
    override fun isEnabledBtn() = !checkBaseAndIdAssociationFields(rootAttrNode)

    abstract class SelectAction {
        companion object {
            /**
             * One renderer is shared by all popups and shows each item's text.
             */
            val renderer = SimpleListCellRenderer.create<SelectAction> { label, value, _ -> label.text = value.text }
        }

        abstract val text: String

        abstract operator fun invoke()
    }

    inner class SelectBasicAttributesAction : SelectAction() {
        override val text = message("ViewPropertiesPanel.basicAttributes")

        override operator fun invoke() {
            // Delegates to the inherited checkBaseFields and marks every node it hands over as
            // checked.
            this@SelectBaseAndIdAssociationAttributesAction.checkBaseFields(rootAttrNode) { node ->
                node.isChecked = true
            }
        }
    }

    inner class SelectBasicAndIdAssociationAttributesAction : SelectAction() {
        override val text = message("ViewPropertiesPanel.basicAndIdAssociationAttributes")

        override operator fun invoke() {
            checkBaseAndIdAssociationFields(rootAttrNode) { node ->
                node.isChecked = true
            }

        }
    }

    /**
     * Checks whether all basic and to-one association attributes are selected,
     * applying [checkAction] to each of them when given.
     */
    private fun checkBaseAndIdAssociationFields(
        rootNode: CheckedTreeNode,
        checkAction: ((CheckedTreeNode) -> Unit)? = null
    ): Boolean {
        // all stops at the first false, so query mode returns at the first unchecked node. In
        // action mode the callback checks each node before it is tested, so the walk goes on
        // through the children. Embedded attributes, element collections of entities and
        // collection associations count as satisfied and are never touched.
        return (0 until rootNode.childCount).all { index ->
            val attrNode = rootNode.getChildAt(index) as? CheckedTreeNode ?: return@all true
            val attrNodeModel = attrNode.userObject as? AttributeNodeModel ?: return@all attrNode.isChecked
            val attribute = attrNodeModel.entityAttribute

            when {
                attribute.isEmbedded || (attribute.isElementCollection && attribute.type is EntityPsi) -> return@all true
                attribute.cardinality != null && attribute.collectionType != null -> return@all true
                checkAction == null -> return@all attrNode.isChecked
            }

            val isAggregateReferenceAttr =
                attribute is JdbcAttributePsi && attribute.isAggregateReference
            val dtoType = attrNodeModel.subClassType
            // Only to-one associations shown flat (sub-DTO type null or FLAT) get their id child
            // selected. For example, a to-one "owner" with subClassType null is switched to FLAT
            // and gets its id child, and then the "owner" node itself is checked.
            if (!isAggregateReferenceAttr && attribute.cardinality != null && (dtoType == null || dtoType == SubDtoType.FLAT)) {
                val attrType = (attribute.type as? Entity) ?: return true
                checkIdAssociationField(attrNodeModel, attrNode, attrType)
            }
            checkAction(attrNode)

            // This child passes when it is checked after the callback.
            attrNode.isChecked
        }
    }

    private fun checkIdAssociationField(
        attrNodeModel: AttributeNodeModel,
        attrNode: CheckedTreeNode,
        attrType: Entity
    ) {
        // A node without children has not been populated yet. It is set to FLAT so later passes
        // still take the flat branch, its children are built from the target entity with a filter
        // that keeps only id attributes, and its path is expanded to show them.
        if (attrNode.childCount == 0) {
            attrNodeModel.subClassType = SubDtoType.FLAT
            dialog.initAttrNode(
                EntityPojoBean(attrType),
                attrNode,
                { attribute -> attribute.isId })
            attributesTree.expandPath(TreePath(attrNode.path))
        } else {
            // Existing children are walked through checkBaseFields. Id attributes get checked, and
            // every other child keeps its current state.
            checkBaseFields(attrNode) { node ->
                val attr = (node.userObject as? AttributeNodeModel)?.entityAttribute ?: return@checkBaseFields
                when {
                    attr.isId -> {
                        node.isChecked = true
                    }
                    node.isChecked -> {

                    }
                }
            }
        }
    }
}
