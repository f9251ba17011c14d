/*
 * Caches database schemas per connection for a project, loads them in the background and looks
 * them up by URL and user. launchLoadingSchemas runs loadSchemas on the IO dispatcher in the
 * service's coroutine scope. loadSchemas gathers connections from detected and custom data stores,
 * fetches each schema, and stores or removes map entries. It then publishes updateStructure on
 * TOPIC. getDbModel only reads that map, so it returns null until a load has stored a matching
 * entry.
 */
package com.telsaria.ampsbb.sql.schema

import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.schema.DatasourceSchemaService
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.telsaria.ampsbb.dbeaver.schema.model.Database
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.messages.Topic
import com.jetbrains.rd.util.concurrentMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service(Service.Level.PROJECT)
class DatasourceSchemaStorage private constructor(
    private val project: Project,
    private val cs: CoroutineScope,
) {
    /**
     * Written by loadSchemas on an IO thread and read by getDbModel from callers' threads, hence
     * the concurrent map.
     */
    private var schemas: MutableMap<DbExecutableConnection, List<Database>> = concurrentMapOf()

    companion object {
        fun getInstance(project: Project): DatasourceSchemaStorage =
            project.service<DatasourceSchemaStorage>()
    }

    interface Listener {
        fun updateStructure()

        companion object {
            val TOPIC: Topic<Listener> =
                Topic(
                    "database schema changed",
                    Listener::class.java,
                    Topic.BroadcastDirection.TO_CHILDREN
                )
        }
    }

    /**
     * Nothing is published once the project is disposed. syncPublisher calls listeners on the
     * calling thread, which here is the loading coroutine's IO thread.
     */
    private fun dispatchModelChanged() {
        if (project.isDisposed) {
            return
        }

        project.messageBus.syncPublisher(Listener.TOPIC).updateStructure()
    }

    fun launchLoadingSchemas() {
        cs.launch(Dispatchers.IO) { loadSchemas() }
    }

    private suspend fun loadSchemas() {
        val dataSourceLoader = DataSourceLoader.getInstance(project)

        // Detected stores come first, then custom ones. Only custom stores that are
        // AbstractRdbmsStore contribute, and any store whose properties give no compatible
        // connection is dropped. Repeats are removed later by distinct(), which relies on
        // DbExecutableConnection equality.
        val keys = buildList {
            val detectedDataStores = dataSourceLoader.getDetectedDataStores()
            val detectedConnections: List<DbExecutableConnection> = detectedDataStores.mapNotNull {
                val detectedDbProps = it.dbProperties
                detectedDbProps.getDbeaverCompatibleConnection()
            }
            addAll(detectedConnections)

            val customConnections = dataSourceLoader.customDataStores.mapNotNull {
                (it as? AbstractRdbmsStore)?.dbProperties?.let { dbProperties ->
                    dbProperties.getDbeaverCompatibleConnection()
                }
            }
            addAll(customConnections)
        }

        // The finally block notifies listeners even when getSchema throws; the exception still
        // propagates afterwards.
        try {
            for (key in keys.distinct()) {
                val schema = DatasourceSchemaService.getInstance().getSchema(key)
                if (schema != null) {
                    schemas[key] = schema
                } else {
                    // If DBeaver has become inaccessible, entries for every collected key are
                    // removed, including those stored earlier in this loop, and loading stops.
                    // Otherwise only this key's stale entry goes.
                    if (!DBeaverAccessible.accessible) {
                        for (k in keys.distinct()) {
                            schemas.remove(k)
                        }
                        break
                    }
                    schemas.remove(key)
                }
            }
        } finally {
            dispatchModelChanged()
        }
    }

    /**
     * An exact match on url and user wins. If several keys match, whichever the map iterates first
     * is used.
     */
    fun getDbModel(connection: DbExecutableConnection): List<Database>? {
        val savedKeys = schemas.keys

        val compatibleKey = savedKeys.firstOrNull { key ->
            key.url == connection.url && key.user == connection.user
        }

        if (compatibleKey == null) {
            // Fall back to matching the URL without its query parameters
            val compatibleUrlKey = savedKeys.firstOrNull { key ->
                key.url.substringBeforeLast("?") == connection.url.substringBeforeLast("?") &&
                        key.user == connection.user
            }

            compatibleUrlKey?.let {
                return schemas[it]
            }
        } else {
            return schemas[compatibleKey]
        }

        return null
    }
}
