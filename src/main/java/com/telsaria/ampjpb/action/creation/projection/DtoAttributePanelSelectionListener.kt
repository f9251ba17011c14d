/*
 * Refreshes the DTO attribute form whenever a radio button selection changes, but only when the
 * node's user object is an attribute model; otherwise the event is ignored.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.intellij.ui.CheckedTreeNode
import java.awt.event.ItemEvent

class DtoAttributePanelSelectionListener(

    private val selectedNode: CheckedTreeNode,

    private val attributePanel: DtoAttributePanel

) : RadioButtonPanel.SelectionChangedListener {

    override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
        (selectedNode.userObject as? AttributeNodeModel)?.let {
            attributePanel.updateFormFields(it)
        }
    }
}
