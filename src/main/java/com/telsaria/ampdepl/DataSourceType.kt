/*
 * Lists database kinds, each with a short id; ids need not be unique, e.g. MYSQL and MYSQL_51 both
 * have mysql.
 */
package com.telsaria.ampdepl

enum class DataSourceType(val id: String) {
    MYSQL("mysql"),
    MYSQL_51("mysql"),
    MARIA("maria"),
    POSTGRES("postgres"),
    MONGO("mongodb"),
    MSSQL_JTDS("mssql"),
    MSSQL("mssql"),
    ORACLE("oracle"),
    ORACLE_SID("oracle"),
    H2("h2"),
    DB2("db2"),
    HSQL("hsql"),
    HSQL_INMEMORY("hsqlinmem"),
    HSQL_FILE("hsqlfile"),
    UNKNOWN("unknown")
}
