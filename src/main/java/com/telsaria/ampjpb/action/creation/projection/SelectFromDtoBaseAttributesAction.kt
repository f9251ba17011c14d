/*
 * Changes the basic-attribute walk for trees built from a DTO. Nested DtoTreeModel nodes are
 * walked recursively, and a PojoAttributeNodeModel counts as basic when it has no PSI field or its
 * field is not of an entity type.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.PojoAttributeNodeModel
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

class SelectFromDtoBaseAttributesAction(attributesTree: CheckboxTree, rootNode: CheckedTreeNode) :
    AttributesTreeDecoratorFactoryImpl.SelectBaseAttributesAction(attributesTree, rootNode) {

    override fun checkBaseFields(rootNode: CheckedTreeNode, checkAction: ((CheckedTreeNode) -> Unit)?): Boolean {
        return rootNode.children().asSequence().all { elem ->
            val attrNode = elem as? CheckedTreeNode ?: return@all true
            val attrNodeModel = attrNode.userObject

            when (attrNodeModel) {
                is DtoTreeModel -> {
                    // A nested DTO passes only when all of its basic descendants pass.
                    checkBaseFields(attrNode, checkAction)
                }
                is PojoAttributeNodeModel -> {
                    val field = attrNodeModel.psiField
                    // Entity-typed fields and other node models count as satisfied. They never get
                    // the callback and never make the result false.
                    if (field == null || !field.isEntityType) {
                        checkAction?.invoke(attrNode)
                        attrNode.isChecked
                    } else {
                        true
                    }
                }
                else -> {
                    true
                }
            }

        }
    }
}
