/*
 * Contract for sending query requests, where a failure reports an optional HTTP status code and a
 * message through errorCallback. Generate and process also pass the result string to a callback.
 */
package com.telsaria.ampsbb.dbeaver.query.provider

import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.OpenSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.ProcessSqlQueryRequest

interface OpenSQLQueryProvider {
    /**
     * Only failures are reported here.
     */
    fun openSqlQuery(request: OpenSQLQueryRequest, errorCallback: (Int?, String?) -> Unit)
    fun generateSqlQuery(request: GenerateSQLQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit)
    fun processSqlQuery(request: ProcessSqlQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit)
}
