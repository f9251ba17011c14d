/*
 * On project startup, connects two message-bus listeners. One redraws the project view tree
 * whenever the endpoint store reports an update. The other asks that store to schedule
 * invalidation when an endpoint reload is requested.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class EndpointsLoadingActivity : ProjectActivity {
    override suspend fun execute(project: Project) {
        // Fetched once and captured by the reload listener below.
        val store = EndpointsStore.getInstance(project)
        project.messageBus.connect().subscribe(EndpointsStore.Listener.TOPIC, object : EndpointsStore.Listener {
            override fun onEndpointsUpdated() {
                SbbProjectViewPane.updateTree(project)
            }
        })

        project.messageBus.connect().subscribe(EndpointsStoreReloadListener.TOPIC, object : EndpointsStoreReloadListener {
            override fun reloadEndpoints() {
                store.scheduleInvalidation()
            }
        })
    }
}
