/*
 * Refreshes the tree's selected node on any property change, ignoring the event's contents, even a
 * null event.
 */
package com.telsaria.ampjpb.action.creation.entity

import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class UpdateAttrTreeNodeListener(val tree: AttributesTree) : PropertyChangeListener {
  override fun propertyChange(evt: PropertyChangeEvent?) {
    tree.updateSelectedNode()
  }
}
