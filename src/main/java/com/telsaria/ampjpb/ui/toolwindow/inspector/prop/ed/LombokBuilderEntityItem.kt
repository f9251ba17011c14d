/*
 * Shows the entity's Lombok builder flag as a boolean row. The flag is read from the entity PSI,
 * and edits are written onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

open class LombokBuilderEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem {

  override fun getName(): String = EntityResourceBundle.message("LombokPropertiesPanel.isLombokBuilder")

  override fun getValue_(): Boolean = (model as EntityPsi).isLombokBuilder

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // Null compares unequal to true, so an empty edit stores false rather than keeping the old
    // flag.
    entityModel.isLombokBuilder = value == true
  }
}
