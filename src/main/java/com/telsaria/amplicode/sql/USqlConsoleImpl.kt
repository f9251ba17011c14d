/*
 * Implements USqlConsole by running a query taken from an editor in a database console bound to a
 * data source chosen by id. executeQuery gathers the query info under a read action and resolves
 * the data source and session on the calling thread. It then defers attaching the console and
 * running the query to invokeLater. changeDataSource matches the project's preferred data source
 * against the project's stored data sources.
 */
package com.telsaria.amplicode.sql

import com.telsaria.ampjpb.USqlConsole
import com.telsaria.ampjpb.db.isSame
import com.telsaria.ampsbb.sql.query.getPreferredDataSource
import com.intellij.codeInsight.hint.HintManager
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.QueryActionBase
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.JdbcConsoleProvider
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.console.session.SessionsUtil
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.settings.DatabaseSettings
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

class USqlConsoleImpl : USqlConsole {
    override fun changeDataSource(project: Project, virtualFile: VirtualFile) {
        // Nothing is looked up when the project has no preferred data source.
        val preferredDataSource = getPreferredDataSource(project)
        if (preferredDataSource != null) {
            val dataSources = DataSourceStorage.getProjectStorage(project).dataSources
            // Matching uses isSame, not equality, and gives null when no stored data source
            // corresponds.
            val newDataSource = dataSources.find { it.isSame(preferredDataSource) } as LocalDataSource?
        }
    }

    override fun executeQuery(project: Project, dataSourceId: String, psiFile: PsiFile, editor: Editor) {
        val execOptions = DatabaseSettings.getSettings().execOptions
        // Only the first configured execution option is used. With none configured, the method
        // returns without running anything.
        val first = execOptions.getOrNull(0) ?: return
        // A null result ends the method. The callback shows a "nothing to run" error hint at the
        // context it receives.
        val info =
            runReadAction { QueryActionBase.getInfoClassic(psiFile, editor, first) { context ->
                HintManager.getInstance()
                    .showErrorHint(context, DatabaseBundle.message("hint.text.nothing.to.run"))
            } } ?: return

        val appropriateDataSourcesForExec = DbImplUtil.getAppropriateDataSourcesForExec(psiFile)

        // The id is compared with each candidate's uniqueId, and no match leaves dataSource null.
        val dataSource = runReadAction { appropriateDataSourcesForExec.firstOrNull { dataSourceId == it.uniqueId } }
        val localDataSource = DbImplUtilCore.getLocalDataSource(dataSource)

        // The PSI file must be backed by a virtual file, or !! throws.
        val virtualFile = psiFile.virtualFile!!
        val session = DatabaseSessionManager.getSession(
            project,
            localDataSource,
            SessionsUtil.getSessionTitle(virtualFile)
        )
        // Attachment runs in a write action inside invokeLater, so it happens after this method
        // returns. The query runs only if the attach yields a console.
        invokeLater {
            val console = runWriteAction {
                JdbcConsoleProvider.attachConsole(
                    project,
                    session,
                    virtualFile
                )
            } as JdbcConsole?

            if (console != null) {
                JdbcConsoleProvider.doRunQueryInConsole(console, info)
            }
        }

    }
}
