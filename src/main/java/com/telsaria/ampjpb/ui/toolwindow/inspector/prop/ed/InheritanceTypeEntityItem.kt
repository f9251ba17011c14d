/*
 * Inspector row that shows the entity's inheritance type and offers a choice among an empty option
 * and every enum constant. Reads go through getValue_. Writes go through setValue_, which wraps
 * setValueAndCommitToPsi in commitEntityToPsi. The default comes from the hierarchy root through
 * precompute.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.precompute

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

class InheritanceTypeEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<Entity.InheritanceType>(project, model),
  OptionsTableItem<Entity.InheritanceType> {

  override fun getName(): String = EntityResourceBundle.message("EntityPropertiesPanel.inheritanceType")

  /**
   * Any change, including null, is committed directly through commitEntityToPsi.
   */
  override fun setValue_(value: Entity.InheritanceType?) {
    commitEntityToPsi { entityModel ->
      setValueAndCommitToPsi(entityModel, value)
    }
  }

  override fun getValue_(): Entity.InheritanceType? = (model as EntityPsi).inheritanceType

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: Entity.InheritanceType?) {
    entityModel.inheritanceType = value
  }
  /**
   * Null is inserted first, so the empty choice heads the list, followed by the constants in
   * declaration order; LinkedHashSet keeps that insertion order.
   */
  override fun getOptions(): LinkedHashSet<Entity.InheritanceType?> = linkedSetOf<Entity.InheritanceType?>(null).apply {
      addAll(Entity.InheritanceType.values().asSequence())
    }

  /**
   * The hierarchy root's inheritance type applies to the whole hierarchy; SINGLE_TABLE is used
   * when there is no root or the root sets none.
   */
  override fun getDefaultValue(): Entity.InheritanceType = defaultValueProp

  private val defaultValueProp: Entity.InheritanceType by precompute {
    // A root whose inheritance type is null falls back to SINGLE_TABLE just like a missing root.
    EntityDesignHelper.getHierarchyRoot(model as Entity)?.inheritanceType ?:
      Entity.InheritanceType.SINGLE_TABLE
  }
}
