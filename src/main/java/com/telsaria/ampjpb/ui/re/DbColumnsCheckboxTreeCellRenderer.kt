/*
 * Builds the caption for each row of the reverse-engineering checkbox tree before handing off to
 * the base checkbox renderer. For a column node, customizeRenderer reads the attribute's
 * additionalProperties. A "joinTable" entry shows the target table and the join table. A
 * "joinColumns" holder shows the referencing table, its columns and a foreign-key tooltip. Every
 * other node shows its name with a grey suffix. The join table check runs first, so it wins when
 * both properties are present.
 */
package com.telsaria.ampjpb.ui.re

import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.re.ReverseEngineeringGenerator
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.ui.CheckboxTree
import com.intellij.ui.SimpleTextAttributes
import javax.swing.JTree

class DbColumnsCheckboxTreeCellRenderer : CheckboxTree.CheckboxTreeCellRenderer() {

    override fun customizeRenderer(
        tree: JTree,
        value: Any,
        selected: Boolean,
        expanded: Boolean,
        leaf: Boolean,
        row: Int,
        hasFocus: Boolean
    ) {
        // A value that is not a ReverseEngineeringTreeNode returns here, with no text appended and
        // no call to the superclass.
        val treeNode = value as? ReverseEngineeringTreeNode ?: return
        val entityAttr = (treeNode as? DbColumnTreeNode)?.attribute
        if (entityAttr != null) {
            val joinTable = (entityAttr.additionalProperties["joinTable"] as? JoinTable?)
            val joinColumnsHolder =
                (entityAttr.additionalProperties["joinColumns"] as? ReverseEngineeringGenerator.JoinColumnsHolder?)
            if (joinTable != null) {
                //incoming attr with join table mapping
                processIncomingAttr(entityAttr, joinTable)
            } else if (joinColumnsHolder != null) {
                //incoming attr
                processIncomingAttr(entityAttr, joinColumnsHolder)
            } else {
                processSimpleCaption(treeNode)
            }
        } else {
            processSimpleCaption(treeNode)
        }
        super.customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus)
    }

    private fun processIncomingAttr(
        entityAttr: EntityAttributeModel,
        joinColumnsHolder: ReverseEngineeringGenerator.JoinColumnsHolder
    ) {
        val entity = entityAttr.type
        textRenderer.append("from ")
        // Falls back to "UNKNOWN_TABLE" when the type is not an Entity or its table is null. For
        // example, table orders gives a bold "orders(" followed by the holder's column names and
        // ")".
        val tableName = (entity as? Entity)?.table ?: "UNKNOWN_TABLE"
        textRenderer.append(
            "$tableName(${joinColumnsHolder.convertToColumnNames()})",
            SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
        )
        // The tooltip is set only on this branch and names both the table and the constraint's
        // fkName.
        toolTipText = "Reference from '$tableName' via Foreign Key constraint - '${joinColumnsHolder.fkName}'"
    }

    private fun processIncomingAttr(entityAttr: EntityAttributeModel, joinTable: JoinTable) {
        val entity = entityAttr.type
        // Join-table attributes read "to" the other table, while join-column attributes read
        // "from" it.
        textRenderer.append("to ")
        textRenderer.append((entity as? Entity)?.table ?: "UNKNOWN_TABLE", SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        textRenderer.append(" via join table ")
        textRenderer.append(joinTable.name, SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
    }

    private fun processSimpleCaption(treeNode: ReverseEngineeringTreeNode) {
        // Column nodes use regular text and any other node type uses bold.
        val attributes = if (treeNode is DbColumnTreeNode) {
            SimpleTextAttributes.REGULAR_ATTRIBUTES
        } else {
            SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
        }
        // A null name renders as empty text, and the grey suffix below can still follow it.
        textRenderer.append(treeNode.name ?: "", attributes)
        val attribute = (treeNode as? DbColumnTreeNode)?.attribute
        // isMapsId is checked first, so a column that is both MapsId and mandatory shows only "
        // for association".
        if (attribute?.isMapsId == true) {
            textRenderer.append(" for association", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        } else if ((treeNode as? DbColumnTreeNode)?.attribute?.isMandatory == true) {
            textRenderer.append(" not null", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
