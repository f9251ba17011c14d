/*
 * Dialect that answers reserved-keyword checks by delegating them to the Postgres dialect, with
 * one shared instance.
 */
package com.telsaria.ampjpb.backend.ed.ddl

class CommonSqlDbDialect : DbDialect {

    companion object {
        val INSTANCE = CommonSqlDbDialect()
    }

    override fun isReservedKeyword(keyword: String?): Boolean {
        return PostgresDbDialect.isReservedKeyword(keyword);
    }
}
