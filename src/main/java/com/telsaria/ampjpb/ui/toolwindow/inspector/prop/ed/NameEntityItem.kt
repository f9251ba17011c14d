/*
 * Shows the entity name. Edits override setValue_ without calling super and rename the entity
 * through EntityWriter.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.prop.ed

import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project

class NameEntityItem(project: Project?, model: EntityPsi?)
  : EntityItem<String>(project, model)
{

  override fun getName() = EntityResourceBundle.message("EntityPropertiesPanel.name")
  override fun getValue_() = model<EntityPsi>().name

  override fun setValue_(value: String?) {
    // On the IntelliJ platform, PSI changes need a write action, so the rename runs inside one.
    runWriteAction {
      EntityWriter.getInstance(model<EntityPsi>().psiElement).setEntityName(model(), value)
    }
  }

}
