/*
 * Shows an entity's Lombok setter flag as a boolean inspector row, reading it from the PSI-backed
 * entity and writing edits to the EntityModel passed in for commit.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokSetterEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem
{

  override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.setter")
  // The shown value is read from the PSI-backed model, not from the EntityModel that
  // setValueAndCommitToPsi receives.
  override fun getValue_() = model<EntityPsi>().isLombokSetter
  // A null value from the editor clears the setter flag instead of leaving it undetermined.
  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    entityModel.isLombokSetter = value == true
  }

}
