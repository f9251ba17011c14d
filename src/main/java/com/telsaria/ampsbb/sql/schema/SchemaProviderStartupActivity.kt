/*
 * Wires schema loading to project events when the project starts. Changes to data sources and
 * explicit reload requests each fetch DatasourceSchemaStorage and call launchLoadingSchemas. A
 * first load runs once indexing is finished. When the storage reports a structure update, the
 * project view tree is rebuilt. The service is looked up at each event, not kept in a field.
 */
package com.telsaria.ampsbb.sql.schema

import com.telsaria.ampjpb.backend.ds.CustomDataSourceHandler
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.structure.domain.SchemaProviderReloadListener
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class SchemaProviderStartupActivity : ProjectActivity {
    override suspend fun execute(project: Project) {

        val connection = project.messageBus.connect()

        connection.subscribe(
            CustomDataSourceHandler.TOPIC,
            object : CustomDataSourceHandler {
                override fun dataSourcesChanged() {
                    val schemaProvider = project.getService(DatasourceSchemaStorage::class.java)
                    schemaProvider.launchLoadingSchemas()
                }
            }
        )

        project.messageBus.connect().subscribe(
            SchemaProviderReloadListener.TOPIC,
            object : SchemaProviderReloadListener {
                override fun reloadSchemas() {
                    val schemaProvider = project.getService(DatasourceSchemaStorage::class.java)
                    schemaProvider.launchLoadingSchemas()
                }
            }
        )

        // runWhenSmart defers the first load until indexing is finished, so it can run after the
        // subscriptions above are already live.
        DumbService.getInstance(project).runWhenSmart {
            val schemaProvider = project.getService(DatasourceSchemaStorage::class.java)
            schemaProvider.launchLoadingSchemas()
        }

        // Closes the loop: schema loads end in updateStructure, which redraws SbbProjectViewPane
        // for this project.
        project.messageBus.connect().subscribe(
            DatasourceSchemaStorage.Listener.TOPIC,
            object : DatasourceSchemaStorage.Listener {
                override fun updateStructure() {
                    SbbProjectViewPane.updateTree(project)
                }
            }
        )
    }
}
