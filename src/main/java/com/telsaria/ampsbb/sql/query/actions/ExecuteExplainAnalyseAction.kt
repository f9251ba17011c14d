/*
 * Keeps ExecuteQueryAction's whole flow and only prefixes the query, so select 1 runs as EXPLAIN
 * ANALYZE select 1.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampsbb.sql.msg.SQLBundle

/**
 * Runs the annotation's query under PostgreSQL's EXPLAIN ANALYZE and shows the plan.
 */
class ExecuteExplainAnalyseAction : ExecuteQueryAction(
    SQLBundle.message("action.com.telsaria.ampsbb.sql.query.actions.ExecuteExplainAnalyseAction.text")
) {
    override fun prepareQuery(query: String): String = "EXPLAIN ANALYZE $query"
}
