/*
 * IDE service that passes each SQL completion request to a single REST-backed provider and returns
 * its proposals as they are.
 */
package com.telsaria.ampsbb.dbeaver.completion

import com.telsaria.ampsbb.dbeaver.completion.model.CompletionProposal
import com.telsaria.ampsbb.dbeaver.completion.model.CompletionRequest
import com.telsaria.ampsbb.dbeaver.completion.provider.RestSQLCompletionProvider
import com.intellij.openapi.components.Service

@Service
class SQLCompletionService {

    /**
     * One provider instance is created together with the service and reused for every request.
     */
    private val restSqlCompletionProvider: RestSQLCompletionProvider = RestSQLCompletionProvider()

    fun getCompletionProposals(completionRequest: CompletionRequest): List<CompletionProposal> {
        return restSqlCompletionProvider.requestSQLCompletions(completionRequest)
    }
}
