/*
 * Adapts the shared base-attribute selection action to POJO attribute trees, where attributes
 * whose field has an entity type are never passed to the check action and never make the result
 * false.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.projection.AttributesTreeDecoratorFactoryImpl
import com.telsaria.ampjpb.util.isEntityType
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

/**
 * An action for tree that marks base attributes for pojo.
 */
class SelectPojoBaseAttributesAction(attributesTree: CheckboxTree, rootNode: CheckedTreeNode) :
  AttributesTreeDecoratorFactoryImpl.SelectBaseAttributesAction(attributesTree, rootNode) {

  override fun checkBaseFields(rootNode: CheckedTreeNode, checkAction: ((CheckedTreeNode) -> Unit)?): Boolean {
    // Returns true only if every child passes; because all stops at the first false result, later
    // children are neither visited nor passed to checkAction.
    return (0 until rootNode.childCount).all {
      val attrNode = rootNode.getChildAt(it) as? CheckedTreeNode ?: return@all true
      val attrNodeModel = attrNode.userObject as? PojoAttributeNodeModel
          ?: return@all attrNode.isChecked
      val field = attrNodeModel.psiField
      if (field != null && field.isEntityType) {
        return@all true
      }
      checkAction?.invoke(attrNode)
      return@all attrNode.isChecked
    }
  }
}
