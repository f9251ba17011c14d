/*
 * Adapts bulk reverse engineering to the structure tree. The data store comes from a selected data
 * source section when that store is relational; otherwise the lookup falls back to
 * findCustomDataStore. The action is also made visible on data source section nodes.
 */
package com.telsaria.ampsbb.structure.domain

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.entity.JpaBulkReverseEngineeringAction
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.AbstractDataSourceSection
import com.intellij.openapi.actionSystem.AnActionEvent

class SbsBulkReverseEngineeringAction : JpaBulkReverseEngineeringAction() {

  override fun getSelectedDataStore(event: AnActionEvent): AbstractRdbmsStore? {
    val node = event.getData(StructureKeys.STRUCTURE_NODE)

    if (node is AbstractDataSourceSection) {
      val dataStore = node.dataStore
      // A data source section whose store is not an AbstractRdbmsStore yields null, with no
      // fallback.
      return dataStore as? AbstractRdbmsStore
    }

    return findCustomDataStore(event)
  }

  override fun isNonIdeaViewVisibleAction(event: AnActionEvent): Boolean {
    // The superclass check comes first, so its visibility is kept and this method only adds data
    // source nodes.
    val superResult = super.isNonIdeaViewVisibleAction(event)
    if (superResult) {
      return true
    }

    val node = event.getData(StructureKeys.STRUCTURE_NODE)
    return node is AbstractDataSourceSection
  }
}
