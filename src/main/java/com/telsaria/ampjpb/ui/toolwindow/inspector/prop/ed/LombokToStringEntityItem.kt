/*
 * Offers a three-way Lombok toString choice for an entity, worked out from its toString,
 * explicit-inclusion and data flags. Setting a value runs the base setter first, then rewrites and
 * commits each affected attribute's toString inclusion. setValueAndCommitToPsi maps the choice
 * back onto the two entity flags.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampintellij.ui.toolwindow.inspector.prop.type.OptionsTableItem
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.project.Project

open class LombokToStringEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<LombokToStringEntityItem.ToStringType>(project, model), OptionsTableItem<LombokToStringEntityItem.ToStringType>
{

  enum class ToStringType { NONE, ALL, ONLY_EXPLICITLY_INCLUDED }

  override fun getName() = EntityResourceBundle.message("LombokPropertiesPanel.toString")

  /**
   * Explicit inclusion counts only when toString is on. An entity with the data flag counts as ALL
   * even without toString, so toString false with data true gives ALL.
   */
  override fun getValue_() = when {
    model<EntityPsi>().isLombokToString && model<EntityPsi>().isLombokOnlyExplicitlyIncluded -> ToStringType.ONLY_EXPLICITLY_INCLUDED
    !model<EntityPsi>().isLombokToString && !model<EntityPsi>().isLombokData -> ToStringType.NONE
    else -> ToStringType.ALL
  }

  override fun setValue_(value: ToStringType?) {
    super.setValue_(value)

    // The writer comes once from the entity's PSI element and is reused for every attribute commit
    // below.
    val entityWriter = EntityWriter.getInstance(model<EntityPsi>().psiElement)

    // Lazy attributes (or all of them in explicit mode) get their toString inclusion rewritten
    model<EntityPsi>().attributes
      .filter { value == ToStringType.ONLY_EXPLICITLY_INCLUDED || it.fetchType == EntityAttribute.FetchType.LAZY }
      .filterIsInstance<EntityAttributePsi>()
      .forEach {
        val attrModel: EntityAttributeModel = it.model
        // Afterwards LAZY attributes are excluded, and in explicit mode every other attribute is
        // included.
        attrModel.isLombokToStringInclude = it.fetchType != EntityAttribute.FetchType.LAZY
        entityWriter.commitAttributeToPsi(model<EntityPsi>(), attrModel, it.member)
      }
  }

  override fun setValueAndCommitToPsi(entityModel: EntityModel, value: ToStringType?) {
    // Null sets both flags false, the same result as NONE.
    entityModel.isLombokToString = value == ToStringType.ALL || value == ToStringType.ONLY_EXPLICITLY_INCLUDED
    entityModel.isLombokOnlyExplicitlyIncluded = value == ToStringType.ONLY_EXPLICITLY_INCLUDED
  }

  /**
   * LinkedHashSet keeps the NONE, ALL, explicit order for display.
   */
  override fun getOptions() = arrayOf(ToStringType.NONE, ToStringType.ALL, ToStringType.ONLY_EXPLICITLY_INCLUDED).toCollection(LinkedHashSet())

  /**
   * Null gets empty text.
   */
  override fun calculatePresentationText(value: ToStringType?) = when (value) {
    ToStringType.NONE -> "none"
    ToStringType.ALL -> "all"
    ToStringType.ONLY_EXPLICITLY_INCLUDED -> "only explicitly included"
    else -> ""
  }

}
