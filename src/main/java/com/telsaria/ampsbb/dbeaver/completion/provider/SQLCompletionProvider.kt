/*
 * Declares one operation that turns a completion request into a list of proposals, implemented
 * over HTTP by the REST provider.
 */
package com.telsaria.ampsbb.dbeaver.completion.provider

import com.telsaria.ampsbb.dbeaver.completion.model.CompletionProposal
import com.telsaria.ampsbb.dbeaver.completion.model.CompletionRequest

interface SQLCompletionProvider {

    fun requestSQLCompletions(requestData: CompletionRequest): List<CompletionProposal>

}
