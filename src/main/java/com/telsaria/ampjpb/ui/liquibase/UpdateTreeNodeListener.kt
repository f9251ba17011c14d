/*
 * Ignores which property changed and its values, and always asks the tree to refresh its selected
 * node.
 */
package com.telsaria.ampjpb.ui.liquibase

import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class UpdateTreeNodeListener(val tree: ChangeLogTree) : PropertyChangeListener {

    override fun propertyChange(evt: PropertyChangeEvent?) {
        tree.updateSelectedNode()
    }
}
