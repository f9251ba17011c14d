/*
 * Wraps a LookupElement so its query-method flag can be read and written as a property backed by
 * the element's user data, defaulting to false. Each access to the extension property makes a new
 * wrapper, so the state lives only in the element.
 */
package com.telsaria.ampsbb.spring.data.query.method.completion

import com.telsaria.ampintellij.util.userDataValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.util.Key

internal class QueryCompletionUserData(lookupElement: LookupElement) {
    var isQueryMethodCompletion: Boolean by lookupElement.userDataValue(IS_QUERY_METHOD_COMPLETION_KEY, false)

    companion object {
        internal val IS_QUERY_METHOD_COMPLETION_KEY: Key<Boolean> =
                Key.create("com.telsaria.amplicode.IS_QUERY_METHOD_COMPLETION_KEY");

        val LookupElement.queryCompletionUserData: QueryCompletionUserData
            get() = QueryCompletionUserData(this)
    }
}
