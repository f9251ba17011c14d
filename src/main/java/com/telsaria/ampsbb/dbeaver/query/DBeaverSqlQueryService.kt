package com.telsaria.ampsbb.dbeaver.query

import com.telsaria.ampsbb.dbeaver.query.model.GenerateSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.OpenSQLQueryRequest
import com.telsaria.ampsbb.dbeaver.query.model.ProcessSqlQueryRequest
import com.telsaria.ampsbb.dbeaver.query.provider.RestOpenSQLQueryProvider
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service

/**
 * The service has methods that provide using of REST services.
 *
 * In fact, this class just wraps a provider and is a bridge between platform API logic and
 * actual communication with dbeaver.
 */
@Service
class DBeaverSqlQueryService {

    /**
     * Created on first use, so the provider is only built when a request is made.
     */
    private val provider: RestOpenSQLQueryProvider by lazy {
        RestOpenSQLQueryProvider()
    }

    /**
     * Fire-and-forget: no success callback, only failures are reported through errorCallback.
     */
    fun executeQuery(request: OpenSQLQueryRequest, errorCallback: (Int?, String?) -> Unit) {
        provider.openSqlQuery(request, errorCallback)
    }

    fun generateQuery(request: GenerateSQLQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit) {
        provider.generateSqlQuery(request, errorCallback, callback)
    }

    fun execute(request: ProcessSqlQueryRequest, errorCallback: (Int?, String?) -> Unit, callback: (String) -> Unit) {
        provider.processSqlQuery(request, errorCallback, callback)
    }

    companion object {
        /**
         * Application-level service; every caller shares one instance and therefore one provider.
         */
        fun getInstance(): DBeaverSqlQueryService = service()
    }
}
