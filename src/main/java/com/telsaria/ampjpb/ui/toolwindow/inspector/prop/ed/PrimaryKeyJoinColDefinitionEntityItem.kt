/*
 * Edits the entity's primary-key join column definition, reading it from the PSI view and writing
 * it into the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class PrimaryKeyJoinColDefinitionEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model)
{

  override fun getName() = EntityResourceBundle.message("EntityPropertiesPanel.primaryKeyJoinColumnDefinition")
  override fun getValue_() = model<EntityPsi>().primaryKeyColumnDefinition
  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    // Unlike in the boolean items, a null value is stored as given.
    entityModel.primaryKeyColumnDefinition = value
  }

}
