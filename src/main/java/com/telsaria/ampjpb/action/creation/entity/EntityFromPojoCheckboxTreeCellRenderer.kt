/*
 * Draws each row of the attribute tree. A POJO attribute row gets an icon for its kind, its name
 * with speed-search highlighting, and a grayed type after it. A DTO row gets a transfer icon and
 * the DTO class name. Type facts are read from PSI inside a read action and packed into
 * AttributeInfo before any Swing text is appended. Subclasses can override the per-model render
 * methods and the icon choice.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.projection.DtoTreeModel
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.getDtoPresentationClassName
import com.intellij.openapi.application.ReadAction
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.speedSearch.SpeedSearchUtil
import javax.swing.Icon
import javax.swing.JTree

open class EntityFromPojoCheckboxTreeCellRenderer(
        opaque: Boolean = true, usePartialStatusForParentNodes: Boolean = true)
    : CheckboxTree.CheckboxTreeCellRenderer(opaque, usePartialStatusForParentNodes) {
    /**
     * Rows whose value is not a CheckedTreeNode, or whose user object is neither model type, get
     * no icon or text here.
     */
    override fun customizeRenderer(tree: JTree, value: Any,
                                   selected: Boolean, expanded: Boolean,
                                   leaf: Boolean, row: Int, hasFocus: Boolean) {
        val treeNode = value as? CheckedTreeNode
        when (val model = treeNode?.userObject) {
            is PojoAttributeNodeModel -> renderPojoAttributeNodeModel(tree, treeNode, model, selected)
            is DtoTreeModel -> renderDtoTreeModel(tree, treeNode, model, selected)
        }
    }

    protected open fun renderPojoAttributeNodeModel(tree: JTree, treeNode: CheckedTreeNode, model: PojoAttributeNodeModel, selected: Boolean) {
        val field = model.psiField
        val attribute = model.propertiesPanel?.attribute
        val datatype = attribute?.type

        val attrInfo = ReadAction.compute<AttributeInfo, Throwable> {
            // The PSI field's own type wins; the datatype from the properties panel is used only
            // when the node has no field.
            var className = field?.type?.presentableText ?: datatype?.className

            // A generated id node has neither a field nor a datatype, so it is shown as Long.
            if (className.isNullOrBlank() && model.isNewId) {
                className = Datatypes.BasicDatatype.Long.className
            }

            // The row counts as basic if either the field type or the datatype name maps to a
            // known basic datatype.
            val isBasicType = field?.type?.let { Datatypes.BasicDatatype.getInstanceStrict(it) }?.isKnownType == true
                    || datatype?.fqn?.let { Datatypes.BasicDatatype.getInstanceStrict(it)?.isKnownType } == true
            val isCollectionType = field?.let { EntityUtil.getCollectionType(it) } != null

            AttributeInfo(className, isBasicType, isCollectionType)
        }

        val icon = getIcon(treeNode, attrInfo.isBasicType, attrInfo.isCollectionType)
        textRenderer.icon = icon

        SpeedSearchUtil.appendFragmentsForSpeedSearch(tree,
                model.name ?: "<unset name>",
                SimpleTextAttributes.REGULAR_ATTRIBUTES, selected, textRenderer)

        textRenderer.append(" ${attrInfo.typeName}", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        // Collection rows add attributeType in parentheses, and only when it is set.
        if (attrInfo.isCollectionType) {
            model.attributeType?.let {
                textRenderer.append(" (", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                textRenderer.append("$it", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                textRenderer.append(")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

    protected open fun getIcon(treeNode: CheckedTreeNode, isBasicType: Boolean, isCollectionType: Boolean): Icon =
            when {
                // Order matters: a checked, disabled node gets the id icon even if its type is
                // basic or a collection.
                !treeNode.isEnabled && treeNode.isChecked -> JpaIcons.Persistence.Id!!
                isBasicType -> JpaIcons.Persistence.StandardBasic!!
                isCollectionType -> JpaIcons.Relations.ToMany!!
                else -> JpaIcons.Relations.ToOne!!
            }

    protected open fun renderDtoTreeModel(tree: JTree, treeNode: CheckedTreeNode, model: DtoTreeModel, selected: Boolean) {
        textRenderer.icon = JpaIcons.FILE_TRANSFER_TOOL_WINDOW
        // Without a DTO class the icon is still set, but no text is drawn.
        val text = model.dtoClass?.let { getDtoPresentationClassName(it) } ?: return

        SpeedSearchUtil.appendFragmentsForSpeedSearch(tree,
                text, SimpleTextAttributes.REGULAR_ATTRIBUTES, selected, textRenderer)
    }

    /**
     * Holds the values computed under the read lock, so appending the text needs no more PSI
     * access.
     */
    data class AttributeInfo(
            val typeName: String?,
            val isBasicType: Boolean,
            val isCollectionType: Boolean
    )
}
