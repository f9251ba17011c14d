/*
 * Builds a model of a database's tables, views and sequences from Liquibase snapshots, read either
 * live or from a JSON file in the temp directory. loadModel reads the database directly under a
 * cancelable progress. When that read is slow, the snapshot is written to a per-store file, which
 * loadTablesFromSnapshot later reuses instead of connecting again. Both paths end in
 * extractRelations, which turns a missing snapshot into the empty model.
 */
package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.liquibase.LiquibaseCommandManager
import com.telsaria.ampjpb.liquibase.SnapshotCommandResult
import com.telsaria.ampjpb.liquibase.runWithPluginClassLoader
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.CanceledProgressAction
import com.telsaria.ampjpb.util.HProgressManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import liquibase.resource.FileSystemResourceAccessor
import liquibase.snapshot.DatabaseSnapshot
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table
import liquibase.structure.core.View

@Service(Service.Level.PROJECT)
class LiquibaseDbSnapshotGenerator(val project: Project): DbSnapshotGenerator {

    val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)

    companion object {
        // Each store gets one file named by its id: id "orders" maps to
        // <temp>/amplicode/db_snapshot/orders.json. The slow-load save and loadTablesFromSnapshot
        // both use this path.
        fun getSnapshotFile(dataStore: AbstractRdbmsStore): File {
            val tempDir = getTempDir()
            return tempDir.resolve(dataStore.id + ".json")
        }

        fun getTempDir(): File {
            return File(FileUtil.getTempDirectory()).resolve("amplicode/db_snapshot")
        }

        fun getInstance(project: Project) = project.service<LiquibaseDbSnapshotGenerator>()
    }

    /**
     * Loads database snapshot model using Liquibase.
     */
    @Throws(CancellationException::class)
    override fun loadModel(dataStore: AbstractRdbmsStore): DbSnapshotModel {
        // Runs the live Liquibase read synchronously under a progress the user can cancel, then
        // unwraps the snapshot from the command result.
        val liquibaseSnapshot = HProgressManager.getInstance(project)
            .runProcessWithCanceledProgressSynchronously(
                SnapshotCanceledProgressAction(project, dataStore)
            )

        val snapshot = liquibaseSnapshot.snapshot

        return extractRelations(snapshot)
    }

    /**
     * Tables and views are merged into one relation list, tables first, and sequences are kept
     * apart. A null snapshot yields EMPTY_MODEL rather than an error.
     */
    private fun extractRelations(snapshot: DatabaseSnapshot?): DbSnapshotModel {
        if (snapshot == null) {
            return DbSnapshotModel.EMPTY_MODEL
        }
        val tables = snapshot.get(Table::class.java)
        val views = snapshot.get(View::class.java)
        val relations = (tables + views)

        val sequences = snapshot.get(Sequence::class.java)
        return DbSnapshotModel(relations, sequences)
    }

    fun loadTablesFromSnapshot(dataStore: AbstractRdbmsStore, isRefreshSnapshot: Boolean): DbSnapshotModel {
        val snapshotFile = getSnapshotFile(dataStore)
        // With isRefreshSnapshot true the cached file is ignored and regenerated. Otherwise an
        // existing file is reused and the database is not contacted.
        var snapshot = if (isRefreshSnapshot) null else loadSnapshot(snapshotFile)
        if (snapshot == null) {
            liquibaseCommandManager.generateSnapshot(snapshotFile.absolutePath, dataStore.dbProperties)
            // If generation left no file, loadSnapshot returns null here and the result is the
            // empty model.
            snapshot = loadSnapshot(snapshotFile)
        }

        return extractRelations(snapshot)
    }

    private fun loadSnapshot(snapshotFile: File): DatabaseSnapshot? {
        if (!snapshotFile.exists()) {
            return null
        }
        return HProgressManager.getInstance(project)
            .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<DatabaseSnapshot> {
                override val progressTitle = "Loading Snapshot Model..."
                override fun compute(): DatabaseSnapshot {
                    // The parser resolves the file name against an accessor rooted at the file's
                    // own directory, so only the name is passed. Parsing runs under the plugin
                    // class loader.
                    return runWithPluginClassLoader {
                        val parent = snapshotFile.parentFile
                        val resourceAccessor = FileSystemResourceAccessor(parent)
                        val snapshotParser = PluginJsonSnapshotParser()
                        snapshotParser.parse(snapshotFile.name, resourceAccessor)
                    }
                }
            }) as DatabaseSnapshot?
    }

    class SnapshotCanceledProgressAction(val project: Project, val store: AbstractRdbmsStore) :
        CanceledProgressAction<SnapshotCommandResult> {
        /**
         * Set by completeIndicatorText from the latest timer tick. It decides whether compute also
         * writes the snapshot to the cache file.
         */
        private var isSlowLoadingDetected: Boolean = false;

        override val progressTitle: String = EntityResourceBundle.message("loading.database.model")

        override fun compute(): SnapshotCommandResult {
            val snapshotResultRef = AtomicReference<SnapshotCommandResult>()
            val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
            // The snapshot made inside the callback is passed out through the reference and
            // returned after the processor call ends.
            liquibaseCommandManager.runLiquibaseDbCommandProcessor(store.dbProperties) { database, _ ->
                val snapshot = liquibaseCommandManager.generateSnapshot(database)
                saveSnapshot(liquibaseCommandManager, snapshot)
                snapshotResultRef.set(snapshot)
            }
            return snapshotResultRef.get()
        }

        private fun saveSnapshot(
            liquibaseCommandManager: LiquibaseCommandManager,
            snapshot: SnapshotCommandResult
        ) {
            // Only slow loads are cached: nothing is written unless the last timer tick seen was
            // above 3.
            if (!isSlowLoadingDetected) {
                return;
            }
            val snapshotFile = LiquibaseDbSnapshotGenerator.getSnapshotFile(store)
            val ignoreSlowDbConnections = JpaBuddyIdeaProjectConfig.getInstance(project).reIgnoreSlowDbConnections

            // Stores listed in reIgnoreSlowDbConnections are never cached, and an existing file is
            // left as it is.
            if (!ignoreSlowDbConnections.contains(store.id) && !snapshotFile.exists()) {
                liquibaseCommandManager.saveSnapshot(snapshot, snapshotFile.absolutePath)
            }
        }

        override fun completeIndicatorText(timerIdx: Int): String? {
            // Overwritten on every tick, so tick 4 sets it true and a later tick 2 would set it
            // false. The value is read after the snapshot is generated.
            this.isSlowLoadingDetected = (timerIdx > 3)
            return EntityResourceBundle.message("loading.time", timerIdx)
        }
    }
}
