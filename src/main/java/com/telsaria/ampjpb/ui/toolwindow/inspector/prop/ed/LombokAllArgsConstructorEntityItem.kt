/*
 * Shows whether the entity uses Lombok's all-args constructor as a boolean row. The flag is read
 * from the entity PSI, and edits are written onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokAllArgsConstructorEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem {

  override fun getName(): String = EntityResourceBundle.message("LombokPropertiesPanel.isLombokAllArgsConstructor")

  override fun getValue_(): Boolean = (model as EntityPsi).isLombokAllArgsConstructor

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // The comparison value == true turns a null edit into false, so clearing the cell switches the
    // flag off.
    entityModel.isLombokAllArgsConstructor = value == true
  }
}
