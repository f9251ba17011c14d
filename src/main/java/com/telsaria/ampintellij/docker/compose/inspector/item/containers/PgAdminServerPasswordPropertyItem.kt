package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorRefresher
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.openapi.vfs.findDocument

@Suppress("unused")
class PgAdminServerPasswordPropertyItem(model: ComposeServiceInspectorModel,
                                        serverObject: ServerObjectPsiModel)
  : PgAdminServerPropertyItemBase<String>(model, DockerBundle.message("pgadmin.inspector.servers.password"), serverObject) {

  /**
   * Read from the default pgpass path when no passFile is set; null when the file is not mounted
   * from the host or no matching line exists.
   */
  override fun doGetValue(): String? {
    return (serverObject.passFile ?: "/pgadmin4/pgpass").let {
      model.mergedServiceDescriptor.resolveVolumeFileSource(it)?.let { file ->
        val document = file.findDocument() ?: return null
        serverObject.extractPasswordFromPassFile(document)
      }
    }
  }

  /**
   * Passing removeEmptyPassword via updatePassword means a null value deletes the pgpass line
   * instead of keeping the old password.
   */
  override fun setValue_(value: String?) {
    PgAdminServerWriter(project, model.mergedServiceDescriptor).updatePassword(serverObject, value)
    DeploymentInspectorRefresher.refresh(project)
  }
}
