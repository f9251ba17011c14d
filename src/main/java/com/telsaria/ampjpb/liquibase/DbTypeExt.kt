/*
 * Maps the plugin's database type model to a new Liquibase Database instance on each call, so that
 * Liquibase can work with the dialect chosen in the model.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.dbtype.Db2Type
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.H2Type
import com.telsaria.ampjpb.model.dbtype.HsqlFileType
import com.telsaria.ampjpb.model.dbtype.HsqlInMemoryType
import com.telsaria.ampjpb.model.dbtype.HsqlType
import com.telsaria.ampjpb.model.dbtype.MariaType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.model.dbtype.MysqlType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.telsaria.ampjpb.model.dbtype.PostgresType
import liquibase.database.Database
import liquibase.database.core.DB2Database
import liquibase.database.core.H2Database
import liquibase.database.core.HsqlDatabase
import liquibase.database.core.MSSQLDatabase
import liquibase.database.core.MariaDBDatabase
import liquibase.database.core.MySQLDatabase
import liquibase.database.core.OracleDatabase
import liquibase.database.core.PostgresDatabase

@Suppress("KotlinConstantConditions")
fun DbType.toDatabase(): Database {
    // The first matching branch wins, so if a type satisfies several checks, the earlier one
    // decides.
    return when {
        this is PostgresType -> PostgresDatabase()
        this is MariaType -> MariaDBDatabase()
        this is H2Type -> H2Database()
        this is Db2Type -> DB2Database()
        this is MysqlType -> MySQLDatabase()
        this is MssqlType -> MSSQLDatabase()
        this is OracleType -> OracleDatabase()
        // All three HSQL variants share HsqlDatabase; any type not matched above gets a
        // JpaMockDatabase.
        this is HsqlType || this is HsqlInMemoryType || this is HsqlFileType -> HsqlDatabase()
        else -> JpaMockDatabase()
    }
}
