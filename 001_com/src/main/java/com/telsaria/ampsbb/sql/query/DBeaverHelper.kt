package com.telsaria.ampsbb.sql.query

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.query.DBeaverSqlQueryService
import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.OpenSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.ProcessSqlQueryRequest
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DBeaverHelper {

    fun openQuery(query: String, fileName: String?, project: Project) {
        // Every entry point returns silently, without error or callback, when DBeaver is not
        // accessible.
        if (!DBeaverAccessible.accessible) return

        // Without a project data source nothing is opened and no error is reported.
        val connection = getDataSourceConnection(project) ?: return
        // Each call starts its own coroutine on the IO dispatcher, so this returns before the
        // request is sent.
        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().executeQuery(
                OpenSQLQueryRequest(
                    query,
                    connection.url,
                    connection.user,
                    fileName
                ),
            ) { code, error ->
                processError(project, code, error) { }
            }
        }
    }

    fun executeQuery(
        query: String,
        project: Project,
        connection: DbExecutableConnection? = null,
        callback: (String) -> Unit
    ) {
        // The callback is never invoked when DBeaver is unavailable or no connection resolves.
        if (!DBeaverAccessible.accessible) return

        // Falls back to the project's data source when no connection is given
        val preparedConnection = connection ?: getDataSourceConnection(project) ?: return
        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().execute(
                ProcessSqlQueryRequest(
                    preparedConnection.url,
                    preparedConnection.user,
                    query
                ),
                { code: Int, error: String ->
                    processError(project, code, error, callback)
                },
                callback
            )
        }
    }

    fun generateSqlQuery(
        project: Project,
        request: GenerateSQLQueryRequest,
        callback: (String) -> Unit
    ) {
        if (!DBeaverAccessible.accessible) return

        CoroutineScope(Dispatchers.IO).launch {
            DBeaverSqlQueryService.getInstance().generateQuery(
                request = request,
                errorCallback = { code, error -> processError(project, code, error, callback) },
                callback = callback
            )
        }
    }

}
