/*
 * Defines what each database type offers, and keeps one shared instance per type in the companion
 * object. Callers find a type by id and version (parse), by URL prefix (formUrl) or by constant
 * name (getByName), and getName maps an instance back to its name. DEFAULT_DB_TYPES sets the
 * search order and holds neither UNKNOWN nor MONGO, so parse and formUrl never return those two.
 * getMainType folds variants into a family head, and getLiquibaseDbmsId maps that head to a
 * Liquibase id.
 */
package com.telsaria.ampjpb.model.dbtype

import com.google.common.collect.ImmutableList
import com.telsaria.ampjpb.model.dbprop.DbProperties
import one.util.streamex.StreamEx

interface DbType {
    val caption: String
    val id: String
    val urlPrefix: String?
    val dbmsVersion: String?
    val startSeparator: String?
    val paramSeparator: String
    val driverClass: String?

    val isMssql: Boolean
        get() = false

    val loginTimeout: Int
        get() = -1

    fun createDbProperties(): DbProperties
    val liquibaseDbms: String

    fun getMasterUrl(dbProperties: DbProperties): String {
        return "jdbc:" + id + "://" + dbProperties.host + dbProperties.connectionParams
    }

    val defaultSchema: String?
        get() = null

    /**
     * Returns false unless a type overrides it, as H2Type does.
     */
    fun hasNativeTimeZoneSupport(): Boolean {
        return false
    }

    companion object {
        @JvmStatic
        fun parse(id: String, dbmsVersion: String?): DbType? {
            // Both id and dbmsVersion must match, and the first match in DEFAULT_DB_TYPES order
            // wins.
            val dbType = DEFAULT_DB_TYPES.firstOrNull { it.id == id && it.dbmsVersion == dbmsVersion }
            if (dbType != null) {
                return dbType
            } else {
                // Used only when there is no exact match: id "mssql" without a version still
                // returns MSSQL.
                if ("mssql" == id && dbmsVersion == null) {
                    return MSSQL
                }
                return null
            }
        }

        /**
         * Returns the first type in allTypes(true) order whose non-null urlPrefix starts url, or
         * null if none does; an earlier, more general prefix would hide a later, more specific
         * one.
         */
        fun formUrl(url: String): DbType? {
            return allTypes(true).stream()
                .filter { dbType: DbType -> dbType.urlPrefix != null && url.startsWith(dbType.urlPrefix!!) }
                .findFirst()
                .orElse(null)
        }

        // The jTDS MSSQL type is left out unless includeMssql2005 is set
        @JvmStatic
        fun allTypes(includeMssql2005: Boolean): List<DbType> {
            // Keeps DEFAULT_DB_TYPES order and returns an immutable list.
            return StreamEx.of(DEFAULT_DB_TYPES)
                .remove { dt -> !includeMssql2005 && dt == MSSQL_JTDS }
                .toImmutableList()
        }

        /**
         * Holds one head per family and leaves out variants such as MYSQL_51, MSSQL_JTDS,
         * ORACLE_SID and the HSQL modes; each call builds a new list.
         */
        @JvmStatic
        fun getUniqueMainTypes(): List<DbType> = listOf(
                MYSQL,
                MARIA,
                POSTGRES,
                MSSQL,
                ORACLE,
                H2,
                DB2,
                HSQL
            )

        /**
         * Only the HSQL, MSSQL and MySQL variants fold, so HSQL_FILE gives HSQL while ORACLE_SID
         * and MARIA map to themselves.
         */
        fun getMainType(dbType: DbType): DbType {
            return when (dbType) {
                HSQL_INMEMORY, HSQL, HSQL_FILE -> HSQL
                MSSQL, MSSQL_JTDS -> MSSQL
                MYSQL, MYSQL_51 -> MYSQL
                else -> dbType
            }
        }

        /**
         * Works on the family head, so MSSQL_JTDS gives "mssql"; types without a case here, such
         * as MYSQL or ORACLE, fall back to their own id.
         */
        fun getLiquibaseDbmsId(dbType: DbType): String {
            val mainType = getMainType(dbType)
            return when (mainType) {
                MSSQL -> "mssql"
                HSQL -> "hsqldb"
                POSTGRES -> "postgresql"
                MARIA -> "mariadb"
                H2 -> "h2"
                DB2 -> "db2"
                else -> mainType.id
            }
        }

        /**
         * The type registered under a name, the name of its constant here (e.g. "POSTGRES");
         * throws for an unknown name.
         */
        @JvmStatic
        fun getByName(name: String): DbType = when (name) {
            "UNKNOWN" -> UNKNOWN
            "POSTGRES" -> POSTGRES
            "MSSQL" -> MSSQL
            "MSSQL_JTDS" -> MSSQL_JTDS
            "ORACLE" -> ORACLE
            "ORACLE_SID" -> ORACLE_SID
            "HSQL" -> HSQL
            "HSQL_INMEMORY" -> HSQL_INMEMORY
            "HSQL_FILE" -> HSQL_FILE
            "MYSQL" -> MYSQL
            "MYSQL_51" -> MYSQL_51
            "MARIA" -> MARIA
            "H2" -> H2
            "DB2" -> DB2
            "MONGO" -> MONGO
            else -> throw IllegalArgumentException("Unknown database type: $name")
        }

        /**
         * The name a type is registered under; throws for a type that is not one of the constants
         * here.
         */
        @JvmStatic
        fun getName(dbType: DbType): String = when {
            // Compares by identity, so only the shared constants match and any other instance of
            // the same class throws.
            dbType === UNKNOWN -> "UNKNOWN"
            dbType === POSTGRES -> "POSTGRES"
            dbType === MSSQL -> "MSSQL"
            dbType === MSSQL_JTDS -> "MSSQL_JTDS"
            dbType === ORACLE -> "ORACLE"
            dbType === ORACLE_SID -> "ORACLE_SID"
            dbType === HSQL -> "HSQL"
            dbType === HSQL_INMEMORY -> "HSQL_INMEMORY"
            dbType === HSQL_FILE -> "HSQL_FILE"
            dbType === MYSQL -> "MYSQL"
            dbType === MYSQL_51 -> "MYSQL_51"
            dbType === MARIA -> "MARIA"
            dbType === H2 -> "H2"
            dbType === DB2 -> "DB2"
            dbType === MONGO -> "MONGO"
            else -> throw IllegalArgumentException("Unregistered database type: ${dbType.id}")
        }

        @JvmField
        val UNKNOWN: DbType = UnknownType()
        @JvmField
        val POSTGRES: DbType = PostgresType()
        @JvmField
        val MSSQL: DbType = MssqlType()
        @JvmField
        val MSSQL_JTDS: DbType = MssqlJtdsType()
        @JvmField
        val ORACLE: DbType = OracleType()
        @JvmField
        val ORACLE_SID: DbType = OracleSidType()
        @JvmField
        val HSQL: DbType = HsqlType()
        @JvmField
        val HSQL_INMEMORY: DbType = HsqlInMemoryType()
        @JvmField
        val HSQL_FILE: DbType = HsqlFileType()
        @JvmField
        val MYSQL: DbType = MysqlType()
        @JvmField
        val MYSQL_51: DbType = MysqlType51()
        @JvmField
        val MARIA: DbType = MariaType()
        @JvmField
        val H2: DbType = H2Type()
        @JvmField
        val DB2: DbType = Db2Type()
        @JvmField
        val MONGO: DbType = MongoDbType()
        /**
         * Must stay after every constant it lists: if it were declared earlier, those constants
         * would still be null, and ImmutableList.of would throw on them.
         */
        @JvmField
        val DEFAULT_DB_TYPES: List<DbType> = beginDefaultDbTypes()

        /**
         * This order is the search order for parse, formUrl and allTypes.
         */
        private fun beginDefaultDbTypes(): List<DbType> {
            return ImmutableList.of(
                MYSQL,
                MYSQL_51,
                MARIA,
                POSTGRES,
                MSSQL_JTDS,
                MSSQL,
                ORACLE,
                ORACLE_SID,
                H2,
                DB2,
                HSQL,
                HSQL_INMEMORY,
                HSQL_FILE
            )
        }
    }
}
