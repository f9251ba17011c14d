/*
 * Turns stored database connection properties into a URL and an optional user for launching
 * DBeaver. It also maps each supported database type to a default port and a DBeaver driver id.
 * The URL helper fills in a missing port from the type's default.
 */
package com.telsaria.ampsbb.dbeaver.util

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.Db2Type
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.MariaType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.telsaria.ampjpb.model.dbtype.PostgresType
import com.telsaria.ampsbb.dbeaver.schema.DbExecutableConnection

fun DbProperties.getDbeaverCompatibleUrl(): String? {
    val jdbcUrl = url
    val pattern = "jdbc:([a-zA-Z0-9]+)://([^:;\\\\/]+)(:\\d+)?([/;].*)?"
    // A null url returns null, and a URL the whole pattern doesn't match is returned unchanged.
    val (dbType, host, port, uri) = pattern.toRegex().matchEntire(jdbcUrl ?: return null)?.destructured
            ?: return jdbcUrl
    // Insert the default port when the URL doesn't specify one
    return if (port == "") {
        val defaultPort = type.getDefaultPort()
        if (defaultPort != null) {
            "jdbc:$dbType://$host:$defaultPort$uri"
        } else {
            jdbcUrl
        }
    } else {
        jdbcUrl
    }
}

fun DbProperties.getDbeaverCompatibleUser(): String? {
    // Only Oracle connections pass the user on; every other type yields null.
    return when (type) {
        DbType.ORACLE, DbType.ORACLE_SID -> user
        else -> null
    }
}

fun DbProperties.getDbeaverCompatibleConnection(): DbExecutableConnection? {
    val url = getDbeaverCompatibleUrl()
    val user = getDbeaverCompatibleUser()

    return if (url != null) DbExecutableConnection(url, user) else null
}

fun DbType.getDefaultPort() : Int? {
    return when (this) {
        is PostgresType -> 5432
        is MysqlType -> 3306
        is MariaType -> 3306
        is OracleType -> 1521
        is Db2Type -> 50000
        is MssqlType -> 1433
        else -> null
    }
}

fun DbType.getDbeaverDriverId() : String? {
    return when (this) {
        is PostgresType -> "postgres-jdbc"
        is MysqlType -> "mysql8"
        is MariaType -> "mariaDB"
        is OracleType -> "oracle_thin"
        is Db2Type -> "db2"
        is MssqlType -> "microsoft"
        else -> null
    }
}
