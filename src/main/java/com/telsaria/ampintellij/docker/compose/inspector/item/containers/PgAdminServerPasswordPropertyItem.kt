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
   * Null when no passFile is set, the file is not mounted from the host, or no matching line
   * exists.
   */
  override fun doGetValue(): String? {
    return serverObject.passFile?.let {
      model.mergedServiceDescriptor.resolveVolumeFileSource(it)?.let { file ->
        val document = file.findDocument() ?: return null
        // The pgpass line is split on ':' and field index 4 (the fifth) is taken as the password;
        // a password containing ':' would come back truncated.
        serverObject.findPassFileLineRange(document)?.subSequence(document.charsSequence)?.split(":")?.getOrNull(4)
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
