/*
 * Action that refreshes the Spring structure view of the event's project. It first updates the
 * tree through SbbProjectViewPane, then synchronously publishes reload events, first to schema
 * providers and then to the endpoints store.
 */
package com.telsaria.ampsbb.structure

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.EndpointsStoreReloadListener
import com.telsaria.ampsbb.structure.domain.SchemaProviderReloadListener
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class ReloadTreeAction : AnAction(
        SpringBundle.message("action.refreshTree.title"),
        SpringBundle.message("action.refreshTree.description"),
        AllIcons.Actions.Refresh
) {
    override fun actionPerformed(e: AnActionEvent) {
        // An event with no project makes the action do nothing.
        e.project?.let {
            SbbProjectViewPane.updateTree(it)
            it.messageBus.syncPublisher(SchemaProviderReloadListener.TOPIC).reloadSchemas()
            it.messageBus.syncPublisher(EndpointsStoreReloadListener.TOPIC).reloadEndpoints()
        }
    }
}
