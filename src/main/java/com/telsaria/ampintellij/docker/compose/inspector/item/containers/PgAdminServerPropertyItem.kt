/*
 * Binds one inspector row to a single mutable server property: reads go straight through the
 * property reference, and writes go through PgAdminServerWriter, then refresh the inspector.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.containers

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorRefresher
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import kotlin.reflect.KMutableProperty1

open class PgAdminServerPropertyItem<V>(model: ComposeServiceInspectorModel,
                                        title: String,
                                        serverObject: ServerObjectPsiModel,
                                        val property: KMutableProperty1<ServerObjectPsiModel, V>)
  : PgAdminServerPropertyItemBase<V>(model, title, serverObject) {

  override fun doGetValue(): V? = property.get(serverObject)

  override fun setValue_(value: V?) {
    // No password is passed and removeEmptyPassword stays false, so the existing pgpass password
    // is kept and the line is rebuilt after the property changes.
    PgAdminServerWriter(project, model.mergedServiceDescriptor).updateServer(serverObject) { serverPsiModel ->
      @Suppress("UNCHECKED_CAST")
      property.set(serverPsiModel, value as V)
    }
    DeploymentInspectorRefresher.refresh(project)
  }


}
