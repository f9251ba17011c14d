/*
 * Provides SQL code completion in SQL files by asking an application-level completion service for
 * proposals against every database connection the project knows about. Data sources are the
 * project's detected stores, or the first custom store when none are detected. Each store with a
 * compatible connection gets its own request, carrying the whole document text and the selection
 * start as the cursor. Each request runs on a pooled thread and is abandoned after two seconds.
 * The returned proposals become lookup elements with an icon and type label chosen by proposal
 * kind, plus an insert handler that applies the proposal's own replacement.
 */
package com.telsaria.ampsbb.sql.completion

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.ed.indexing.EntityRegisterFileIndex
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.withAnalyticsEvent
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.dbeaver.completion.SQLCompletionService
import com.telsaria.ampsbb.dbeaver.completion.model.CompletionRequest
import com.telsaria.ampsbb.dbeaver.completion.model.ProposalType
import com.telsaria.ampsbb.dbeaver.util.getDbeaverCompatibleConnection
import com.telsaria.ampsbb.sql.lang.SqlFile
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.ProcessingContext

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class SQLCompletionProvider<T : CompletionParameters> : CompletionProvider<T>() {

    private val completionService: SQLCompletionService = ApplicationManager.getApplication().getService(
        SQLCompletionService::class.java
    )

    override fun addCompletions(parameters: T, context: ProcessingContext, result: CompletionResultSet) {
        if (!DBeaverAccessible.accessible) {
            return
        }

        if (parameters.position.containingFile !is SqlFile) {
            return
        }

        val project = parameters.editor.project ?: return

        val dsLoader = DataSourceLoader.getInstance(project)

        // The list is copied into a mutable one so the fallback custom store can be appended when
        // nothing is detected.
        val dataSources = dsLoader.getDetectedDataStoresBlocking().toMutableList()

        if (dataSources.isEmpty()) {
            dsLoader.customDataStores.firstOrNull()?.let { dataSources.add(it) }
        }

        // Stores whose properties give no compatible connection are dropped silently.
        val dbConnections = dataSources.mapNotNull { dataStore ->
            dataStore.dbProperties.getDbeaverCompatibleConnection()
        }

        // With no usable connection, contributors after this one do not run for this completion.
        // The loop below then simply does nothing.
        if (dbConnections.isEmpty()) {
            result.stopHere()
        }

        dbConnections.forEach { dbConnection ->
            val text = parameters.editor.document.text
            // The selection start serves as the cursor offset; with no selection it equals the
            // caret offset.
            val offset = parameters.editor.selectionModel.selectionStart

            val completionRequest = CompletionRequest(queryString = text, cursorPosition = offset, dataSourceUrl = dbConnection.url, user = dbConnection.user)

            // The service call runs off the calling thread so the wait below can be bounded.
            val future = ApplicationManager.getApplication().executeOnPooledThread(Callable { completionService.getCompletionProposals(completionRequest) })

            try {
                // The wait is at most two seconds per connection, so three connections can delay
                // completion by up to six seconds.
                val proposals = future[2, TimeUnit.SECONDS]
                proposals!!.forEach { proposal ->

                    val lookupElement = withAnalyticsEvent(
                        LookupElementBuilder.create(proposal.displayText)
                        .withCaseSensitivity(false)
                        .withInsertHandler(
                            SQLCompletionInsertHandler(proposal)
                        )
                        .withBoldness(proposal.proposalType == ProposalType.KEYWORD)
                        .withIcon(
                            when (proposal.proposalType) {
                                // Keywords get no icon but are shown bold. Other unlisted kinds
                                // get neither an icon nor bold text.
                                ProposalType.COLUMN -> JpaIcons.Tree.Column
                                ProposalType.TABLE -> JpaIcons.Tree.Table
                                ProposalType.SCHEMA -> JpaIcons.Database.Schema
                                ProposalType.CATALOG -> JpaIcons.Tree.DATA_STORES
                                else -> null
                            }
                        )
                        .withTypeText(
                            when (proposal.proposalType) {
                                ProposalType.COLUMN -> "Column"
                                ProposalType.TABLE -> "Table"
                                ProposalType.SCHEMA -> "Schema"
                                // A catalog is labelled as a database in the lookup's type text.
                                ProposalType.CATALOG -> "Database"
                                else -> null
                            }
                        ), CompletionId("sql")
                    )

                    result.addElement(lookupElement)
                }
            } catch (ignored: Exception) {
                // Any failure, including a timeout, only drops this connection's proposals and the
                // loop moves on. Only timeouts are logged, at debug level.
                if (ignored is TimeoutException) {
                    EntityRegisterFileIndex.LOG.debug("SQL completion request took more than %d ms to complete".format(2000))
                }
            }
        }
    }
}
