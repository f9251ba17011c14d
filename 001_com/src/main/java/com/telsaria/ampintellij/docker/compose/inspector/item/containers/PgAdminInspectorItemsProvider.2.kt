package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.intellij.json.psi.JsonFile
import com.intellij.openapi.vfs.findPsiFile

private const val PG_ADMIN_PGPASS_PATH = "/pgadmin4/pgpass"

internal fun ComposeServiceInspectorModel.resolveServerJsonFile(): JsonFile? {
  // Returns null when the servers.json path has no volume-mapped source file or its PSI is not a
  // JsonFile.
  val file = resolveVolumeFileSource("/pgadmin4/servers.json") ?: return null
  val psiFile = file.findPsiFile(project) ?: return null
  return psiFile as? JsonFile
}
