/*
 * Shows the entity's Lombok getter flag as a boolean row. The flag is read from the entity PSI,
 * and edits are written onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokGetterEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem {

  override fun getName(): String = EntityResourceBundle.message("LombokPropertiesPanel.getter")

  override fun getValue_(): Boolean = (model as EntityPsi).isLombokGetter

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // The comparison value == true turns null into false, so the model always gets a definite
    // flag.
    entityModel.isLombokGetter = value == true
  }
}
