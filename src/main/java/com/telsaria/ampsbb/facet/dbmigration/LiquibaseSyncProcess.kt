/*
 * Runs the Liquibase changelogSync command for a changelog file against a chosen data store, using
 * the shared update-process code to build the command. This subclass supplies the changelog, its
 * module and the connection properties. It then runs the built command line in a killable process
 * shown in a run tab. Completion is reported by publishing the process termination on the project
 * message bus, not through the returned result.
 */
package com.telsaria.ampsbb.facet.dbmigration

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateProcess
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateResult
import com.telsaria.ampjpb.liquibase.action.JpaRunContentExecutor
import com.telsaria.ampjpb.liquibase.action.LiquibaseUpdateListener
import com.telsaria.ampjpb.liquibase.action.LiquibaseUpdateSuccessfulFilter
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.util.module
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

@Suppress("UnstableApiUsage")
internal class LiquibaseSyncProcess(project: Project,
                                    changeLogFile: PsiFile,
                                    val dataStore: AbstractRdbmsStore) : LiquibaseUpdateProcess(project) {
    override val changeLogFile: VirtualFile = changeLogFile.virtualFile

    /**
     * Requires the changelog to belong to a module; otherwise the non-null assertion throws.
     */
    override val module: Module = changeLogFile.module()!!

    /**
     * Recomputed from the store's properties on every read.
     */
    override val dbProperties: DbProperties
        get() = DbProperties.prepareDbProperties(project, dataStore.dbProperties)

    override suspend fun executeCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult {
        val processHandler = KillableProcessHandler(commandLine)
        JpaRunContentExecutor(project, processHandler)
            .withTitle("Liquibase Sync")
            .withProcessAdapter(object : ProcessAdapter() {
                override fun processTerminated(event: ProcessEvent) {
                    // Listeners receive the store together with the termination event, so they can
                    // tell which database was synced.
                    project.messageBus.syncPublisher(LiquibaseUpdateListener.TOPIC)
                        .processTerminated(dataStore, event)
                }
            })
            .withIcon(JpaIcons.Tree.LIQUIBASE)
            .withFilter(LiquibaseUpdateSuccessfulFilter())
            .run()
        // Success with an empty message is returned without checking the process exit code.
        return LiquibaseUpdateResult.Success("")
    }

    override val liquibaseMainCommand: String
        get() = "changelogSync"
}
