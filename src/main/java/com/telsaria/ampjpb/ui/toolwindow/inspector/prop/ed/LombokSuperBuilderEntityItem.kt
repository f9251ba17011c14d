/*
 * Edits the entity's Lombok super-builder flag as a boolean table row, reading it from the PSI
 * view and writing it into the entity model on commit.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokSuperBuilderEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem
{

  override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.isLombokSuperBuilder")
  override fun getValue_() = model<EntityPsi>().isLombokSuperBuilder
  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // A null value is stored as false.
    entityModel.isLombokSuperBuilder = value == true
  }

}
