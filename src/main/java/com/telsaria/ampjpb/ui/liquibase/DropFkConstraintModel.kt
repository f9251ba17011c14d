/*
 * Pairs a dropForeignKeyConstraint change's table and constraint names with its tree node, and
 * displays as "constraint - table", for example "fk_order_user - orders".
 */
package com.telsaria.ampjpb.ui.liquibase

import javax.swing.tree.DefaultMutableTreeNode

class DropFkConstraintModel(
        val baseTableName: String,
        val constraintName: String,
        val node: DefaultMutableTreeNode
) {

    override fun toString(): String {
        return "$constraintName - $baseTableName"
    }

    companion object {
        /**
         * Returns null unless the node holds a ChangeModel whose tag is dropForeignKeyConstraint
         * and carries both baseTableName and constraintName attributes.
         */
        fun create(node: DefaultMutableTreeNode): DropFkConstraintModel? {
            val changeModel = node.userObject as? ChangeModel ?: return null
            val xmlTag = changeModel.xmlTag ?: return null
            if ("dropForeignKeyConstraint" != xmlTag.localName) {
                return null
            }
            val baseTableName = xmlTag.getAttributeValue("baseTableName") ?: return null
            val constraintName = xmlTag.getAttributeValue("constraintName") ?: return null
            return DropFkConstraintModel(baseTableName, constraintName, node)
        }
    }
}
