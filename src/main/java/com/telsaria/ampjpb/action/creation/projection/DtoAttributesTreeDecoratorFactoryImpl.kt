/*
 * Customises the attribute tree decorator so that its select-base-attributes action is
 * SelectBaseAndIdAssociationAttributesAction, which also receives the dialog given to this
 * factory.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode

class DtoAttributesTreeDecoratorFactoryImpl(
    val dialog: AttributesTreeDialog
) : AttributesTreeDecoratorFactoryImpl() {

    override fun getSelectBaseAttributesAction(
        attributesTree: CheckboxTree,
        rootNode: CheckedTreeNode
    ): SelectBaseAttributesAction {
        return SelectBaseAndIdAssociationAttributesAction(attributesTree, rootNode, dialog)
    }
}
