/*
 * Shows and edits the entity's batch size as an integer row. The value is read from the entity
 * PSI. When the entity declares no batch size, the row falls back to the module's
 * default_batch_fetch_size property, looked up through the project's PropertiesManager.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.NumberTableItem
import com.telsaria.ampjpb.util.module
import com.intellij.openapi.project.Project

class BatchSizeEntityItem(project: Project, model: EntityPsi)
  : EntityItem<Int>(project, model), NumberTableItem.IntegerTableItem {

  override fun getName(): String = EntityResourceBundle.message("JpaInspector.batchSizeField")

  /**
   * An explicit batch size wins. Otherwise the module-wide property value is shown.
   */
  override fun getValue_(): Int? = (model as EntityPsi).batchSize ?: defaultValue

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Int?) {
    entityModel.batchSize = value
  }

  override fun getDefaultValue(): Int? {
      val psiElement = (model as EntityPsi).psiElement
      // With no PSI element or no module there is nowhere to look the property up, so there is no
      // default.
      val module = psiElement?.module() ?: return null
      // A missing property, or a value such as "abc" that toIntOrNull rejects, also gives null.
      return propertiesManager.getDefaultPropertySource(module)
    ?.getPropertyValue("spring.jpa.properties.hibernate.default_batch_fetch_size")?.toIntOrNull()
    }

  private val propertiesManager = PropertiesManager.getInstance(project)
}
