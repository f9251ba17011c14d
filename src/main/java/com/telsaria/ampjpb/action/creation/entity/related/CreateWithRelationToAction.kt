/*
 * Supplies the "Referenced Entity" variant of relation-based entity creation: the selected entity
 * receives the relation attribute and the new entity the inverse, the reverse of the From action.
 */
package com.telsaria.ampjpb.action.creation.entity.related

import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferenceToSection
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Open, with an overridable label, so subclasses can reuse this direction under different text.
 */
open class CreateWithRelationToAction(text: String = "Referenced Entity")
  : CreateWithRelationAction(text) {
  companion object {
    const val ID = "com.telsaria.ampjpb.createJpaEntityWithRelationTo"
  }

  override fun getEntityToInjectAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi) = selectedEntity

  override fun getEntityToInjectInverseAttribute(selectedEntity: EntityPsi, createdEntity: EntityPsi) = createdEntity

  /**
   * Outside the IDEA view the action shows only when the structure node is a ReferenceToSection.
   */
  override fun isNonIdeaViewVisibleAction(event: AnActionEvent) =
      event.getData(StructureKeys.STRUCTURE_NODE) is ReferenceToSection
}
