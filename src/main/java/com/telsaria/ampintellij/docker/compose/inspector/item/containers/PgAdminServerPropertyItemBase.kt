/*
 * Base class for the pgAdmin server inspector rows, holding the display title and the server model
 * that subclasses read and write.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.ComposePTableItem
import com.telsaria.ampintellij.docker.msg.DockerBundle

abstract class PgAdminServerPropertyItemBase<V>(model: ComposeServiceInspectorModel,
                                                val title: String,
                                                val serverObject: ServerObjectPsiModel)
  : ComposePTableItem<ComposeServiceInspectorModel, V>(model.project, model) {

  override fun getName(): String = title

  init {
    addValidator {
      // Checks the value's string form, so a string of only spaces fails like null; a null result
      // means the value passes.
      if (it == null || it.toString().isBlank()) DockerBundle.message("inspector.validation.empty") else null
    }
  }

}
