/*
 * Shows whether the entity uses Lombok's no-args constructor as a boolean row. The flag is read
 * from the entity PSI, and edits are written onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokNoArgsConstructorEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem {

  override fun getName(): String = EntityResourceBundle.message("LombokPropertiesPanel.isLombokNoArgsConstructor")

  override fun getValue_(): Boolean = (model as EntityPsi).isLombokNoArgsConstructor

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // Only an explicit true turns the flag on. Both false and null store false on the model.
    entityModel.isLombokNoArgsConstructor = value == true
  }
}
