/*
 * Listens for any property change and refreshes the attributes tree's selected node, without
 * looking at the event.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.action.creation.entity.AttributesTree
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class UpdateAttrTreeNodeListener(val tree: AttributesTree): PropertyChangeListener {
    override fun propertyChange(evt: PropertyChangeEvent?) {
        tree.updateSelectedNode()
    }
}
