/*
 * Supplies the "Referencing Entity" variant of relation-based entity creation: the newly created
 * entity receives the relation attribute and the selected entity receives the inverse one.
 */
package com.telsaria.ampjpb.action.creation.entity.related

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection
import com.intellij.openapi.actionSystem.AnActionEvent

open class CreateWithRelationFromAction : CreateWithRelationAction("Referencing Entity") {
  companion object {
    const val ID = "com.telsaria.ampjpb.createJpaEntityWithRelationFrom"
  }

  /**
   * The created entity is returned here, so it is the side that holds the reference.
   */
  override fun getEntityToInjectAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi) = createdEntity

  override fun getEntityToInjectInverseAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi) = selectedEntity

  /**
   * Outside the IDEA view the action shows only when the structure node in the event data is a
   * ReferencedBySection.
   */
  override fun isNonIdeaViewVisibleAction(event: AnActionEvent) =
      event.getData(StructureKeys.STRUCTURE_NODE) is ReferencedBySection
}
