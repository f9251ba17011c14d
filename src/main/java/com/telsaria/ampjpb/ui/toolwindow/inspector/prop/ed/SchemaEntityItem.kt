/*
 * Edits the entity's schema as a text row, read from the PSI view and written into the entity
 * model on commit.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class SchemaEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model)
{

  override fun getName() = EntityResourceBundle.message("EntityPropertiesPanel.schema")
  override fun getValue_() = model<EntityPsi>().schema

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    // Null is stored unchanged.
    entityModel.schema = value
  }

}
