/*
 * Edits the flag that limits Lombok generation to explicitly included members. On commit it also
 * resets each attribute model's toString inclusion from that attribute's fetch type.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.type.BooleanTableItem
import com.intellij.openapi.project.Project

class LombokOnlyExplicitlyIncludedEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Boolean>(project, model), BooleanTableItem
{

  override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.onlyExplicitlyIncluded")
  override fun getValue_() = model<EntityPsi>().isLombokOnlyExplicitlyIncluded
  // Returns false, and setValueAndCommitToPsi below edits attribute models as well as the entity.
  override fun commitWithoutAttributes() = false

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Boolean?) {
    // Comparing with true turns a null editor value into false.
    entityModel.isLombokOnlyExplicitlyIncluded = value == true
    // This runs for any new value. A LAZY attribute gets toString inclusion false and every other
    // fetch type gets true; attributes that are not EntityAttributeModel are skipped.
    entityModel.attributes.filterIsInstance<EntityAttributeModel>().forEach {
      val attrModel: EntityAttributeModel = it.model
      attrModel.isLombokToStringInclude = it.fetchType != EntityAttribute.FetchType.LAZY
    }
  }

}
