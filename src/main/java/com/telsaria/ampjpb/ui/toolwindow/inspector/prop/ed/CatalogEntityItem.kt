/*
 * Shows the entity's catalog as a string row, reading it from the entity PSI and writing edits
 * onto the entity model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class CatalogEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model) {

  override fun getName(): String = EntityResourceBundle.message("EntityPropertiesPanel.catalog")

  override fun getValue_(): String? = (model as EntityPsi).catalog

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: String?) {
    // Null is passed through, so emptying the cell clears the catalog on the model.
    entityModel.catalog = value
  }
}
