/*
 * Runs a Liquibase update for one changelog file against an RDBMS store and shows the process in a
 * run console. The changelog file and its module are fixed at construction, while database
 * properties are rebuilt from the store on each read. When the process ends, the store and the
 * event are published to LiquibaseUpdateListener subscribers, and a rerun repeats the same
 * command.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateProcess
import com.telsaria.ampjpb.liquibase.LiquibaseUpdateResult
import com.telsaria.ampjpb.liquibase.LogLevel
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

internal class JpaLiquibaseUpdateProcess(
        project: Project,
        myChangeLog: PsiFile,
        val dataStore: AbstractRdbmsStore,
        override val contexts: String?,
        override val labels: String?,
        override val logLevel: LogLevel?
) : LiquibaseUpdateProcess(project) {
    override val changeLogFile: VirtualFile = myChangeLog.virtualFile
    /**
     * Being a getter, each read prepares properties from the store's current values instead of
     * caching them.
     */
    override val dbProperties: DbProperties
        get() = DbProperties.prepareDbProperties(project, dataStore.dbProperties)
    /**
     * Construction throws if the changelog file belongs to no module.
     */
    override val module: Module = ModuleUtilCore.findModuleForFile(myChangeLog)!!

    override suspend fun executeCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult {
        return doExecuteCommandLine(commandLine)
    }

    /**
     * The result is always Success with an empty string, whatever the exit code; the real outcome
     * reaches subscribers only through the termination event.
     */
    private fun doExecuteCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult.Success {
        val processHandler: ProcessHandler = KillableProcessHandler(commandLine)

        JpaRunContentExecutor(project, processHandler)
                .withTitle("Liquibase Update")
                .withProcessAdapter(object : ProcessAdapter() {
                    override fun processTerminated(event: ProcessEvent) {
                        project.messageBus
                                .syncPublisher(LiquibaseUpdateListener.TOPIC)
                                .processTerminated(dataStore, event)
                    }
                })
                .withRerun { doExecuteCommandLine(commandLine) }
                .withIcon(JpaIcons.Tree.LIQUIBASE)
                .withFilter(LiquibaseUpdateSuccessfulFilter())
                .run()

        return LiquibaseUpdateResult.Success("")
    }

}
