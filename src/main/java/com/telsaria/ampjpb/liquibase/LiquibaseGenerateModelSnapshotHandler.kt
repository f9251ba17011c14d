/*
 * Sets up a generation context for one database type and registers it, opens a Liquibase database
 * that names the context in its URL, and writes the snapshot; it then closes the database and
 * unregisters the context, in that order.
 */
package com.telsaria.ampjpb.liquibase

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties

/**
 * Writes a Liquibase snapshot (JSON) of the entity model, as the entities map to the database type
 * of the given properties, to a file.
 */
class LiquibaseGenerateModelSnapshotHandler private constructor(
    private val project: Project,
    private val dbProperties: DbProperties,
    private val outputFile: String
) {
    fun run() {
        // The type from the properties is both the main type and the only supported one.
        val context = JpaLiquibaseGenerationContext(project, dbProperties.type, listOf(dbProperties.type))
        val registry = LiquibaseGenerationContextRegistry.getInstance()
        // The model database finds its context through the id in its URL, so it is registered
        // first and removed whatever happens.
        registry.registerContext(context)
        try {
            runReadAction {
                runWithPluginClassLoader {
                    val commandManager = LiquibaseCommandManager.getInstance(project)
                    val database = commandManager.createDatabase(commandManager.createFileOpener(dbProperties),
                        "jpab?generationContext=" + context.id, null, null, null)
                    // Closing in an inner finally releases the database even when writing the
                    // snapshot throws, and this happens before the context is unregistered.
                    try {
                        commandManager.generateSnapshot(outputFile, database)
                    } finally {
                        database.close()
                    }
                }
            }
        } finally {
            registry.unregisterContext(context)
        }
    }

    companion object {
        /**
         * Because the constructor is private, offline properties are the only way to build a
         * handler.
         */
        @JvmStatic
        fun fromOfflineDbProperties(project: Project, dbProperties: OfflineDbProperties, outputFile: String) =
            LiquibaseGenerateModelSnapshotHandler(project, dbProperties, outputFile)
    }
}
