/*
 * Decides how domain attribute types map to MySQL column types and when an attribute and an
 * existing database column count as different. Fixed maps give type names, synonyms, JDBC-code
 * names and column defaults, starting from Liquibase's database-independent tables and overriding
 * MySQL-specific entries. The comparison methods first take the result of the shared
 * DbMappingSettings logic and then narrow or widen it for MySQL habits, such as padding decimals
 * to 10 or storing UUIDs as binary(16).
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.HibernateSqlType.*
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.openapi.project.Project
import java.util.Locale

class MysqlMappingSettings(val project: Project) : DbMappingSettings {

    private val liquibaseTypes = LiquibaseTypes(project)
    private val vladmihalceaHibernateTypes = VladmihalceaHibernateTypes.getInstance(project)

    /**
     * Rebuilt on every read; the later puts replace any entry of the same key from the Liquibase
     * map, so UUID always maps to binary(16) here.
     */
    override val mappingTypes: Map<BasicDatatype, String>
        get() = ImmutableMap.copyOf(mutableMapOf<BasicDatatype, String>().apply {
            putAll(liquibaseTypes.DATABASE_INDEPENDENT_TYPES)
            put(BasicDatatype.UUID, "binary(16)")
            put(vladmihalceaHibernateTypes.JsonStringType, "json")
        })

    /**
     * Each key is a canonical MySQL type and its list holds other spellings a column may report,
     * mixing letter cases.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = createSynonymMap(project, mapOf(
        "BIGINT" to listOf(),
        "BLOB" to listOf("TINYBLOB", "LONGBLOB", "MEDIUMBLOB"),
        "BOOLEAN" to listOf("bit", "TINYINT", "bool"),
        "VARCHAR" to listOf("CHAR", "NCHAR", "longtext", "tinytext", "text", "mediumtext",
                "NVARCHAR", "national varchar", "CLOB", "NCLOB", "XML"),
        "DATE" to listOf(),
        "DATETIME" to listOf("datetime(1)", "datetime(2)", "datetime(3)", "datetime(4)",
                "datetime(5)", "datetime(6)", "TIMESTAMP"),
        "DECIMAL" to listOf("numeric", "fixed", "CURRENCY", "NUMBER"),
        "DOUBLE" to listOf("double precision", "money", "smallmoney", "real"),
        "INT" to listOf("tinyint", "SMALLINT", "integer", "mediumint",
                "int unsigned", "tinyint unsigned", "smallint unsigned",
                "integer unsigned", "mediumint unsigned", "MEDIUMINT", "TINYINT"),
        "BINARY" to listOf("binary(16)"),
        "TIME" to listOf("time(1)", "time(2)", "time(3)", "time(4)", "time(5)", "time(6)")))

    /**
     * With map `+`, the right-hand entries win on duplicate keys, so these six override the
     * Liquibase JDBC-code names.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> =
        liquibaseTypes.JDBC_TYPE_CODE_TYPES + mapOf(
                JSON to "json",
                LONGVARBINARY to "VARBINARY",
                LONGVARCHAR to "TEXT",
                LONGNVARCHAR to "TEXT",
                TIMESTAMP_WITH_TIMEZONE to "TIMESTAMP",
                UUID to "binary(16)"
        )

    /**
     * ImmutableMap.copyOf rejects duplicate keys, so a datatype appearing in two of the spread
     * lists would fail at construction.
     */
    override val defaultValues: Map<BasicDatatype, String> = ImmutableMap.copyOf(mapOf(
            BasicDatatype.Boolean to "false",
            BasicDatatype.ByteArray to "''",
            *DATE_TYPES.map { it to "current_date" }.toTypedArray(),
            *DATETIME_TYPES.map { it to "current_timestamp" }.toTypedArray(),
            BasicDatatype.BigDecimal to "0",
            BasicDatatype.Double to "0",
            BasicDatatype.Integer to "0",
            BasicDatatype.Long to "0",
            BasicDatatype.String to "''",
            *TIME_TYPES.map { it to "current_time" }.toTypedArray()
    ))

    /**
     * Adds length support for six extra JDBC codes on top of whatever the parent already allows;
     * any other code stays false.
     */
    override fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean {
        if (!super.isJdbcTypeCodeLengthAvailable(jdbcTypeCode)) {
            listOf(VARBINARY, INET, LONGVARBINARY, GEOGRAPHY, GEOMETRY, POINT).find { it.equalsByCode(jdbcTypeCode) }
                    ?: return false
        }
        return true
    }

    /**
     * INET gets 19 and LONGVARBINARY 32600; every other code falls back to the parent's answer.
     */
    override fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode: Int): Int? {
        return when {
            INET.equalsByCode(jdbcTypeCode) -> 19
            LONGVARBINARY.equalsByCode(jdbcTypeCode) -> 32600
            else -> super.getSpecificLengthByJdbcTypeCode(jdbcTypeCode)
        }
    }

    /**
     * Exact, case-sensitive match, so "VARCHAR" in capitals falls through to Integer.MAX_VALUE.
     */
    override fun getMaxVarcharLength(sqlType: String) = when (sqlType) {
        "varchar", "char", "text" -> 65535
        "mediumtext" -> 16777215
        else -> Integer.MAX_VALUE
    }

    /**
     * Example: attribute null or 0 against database 10 returns false; attribute 12 against 10, or
     * any size against a null database size, returns true.
     */
    override fun precisionChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        if (dbColumnSizeInt != attributeColumnSize) {
            // mysql automatically add (10) to decimal columns
            if (dbColumnSizeInt == null
                    || dbColumnSizeInt != 10
                    || attributeColumnSize != null && attributeColumnSize != 0) {
                return true
            }
        }
        return false
    }

    /**
     * A column with no table is treated as non-JDBC.
     */
    override fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean {
        val table = column.table
        val isJdbc = table?.entityType == DomainEntityType.JDBC
        // Root-locale lowercasing makes the comparison case-insensitive without locale surprises.
        val columnDbType = dbType.lowercase(Locale.ROOT)
        val attributeType = attrMappedSqlType.lowercase(Locale.ROOT)

        if (columnDbType == attributeType) {
            return false
        }

        // outside JDBC entities a longtext column no longer matches a varchar attribute
        if (!isJdbc && "longtext" == columnDbType && "varchar" == attributeType) {
            return true
        }

        return !isConvertibleType(attributeType, columnDbType)
    }

    /**
     * Can only turn the parent's true into false, never the reverse.
     */
    override fun lengthChanged(attrSqlType: String, dbSqlType: String, attrColumnSize: Int?, dbColumnSize: Int?): Boolean {
        val lengthChanged = super.lengthChanged(attrSqlType, dbSqlType, attrColumnSize, dbColumnSize)

        if (!lengthChanged) {
            return false
        }

        // A UUID attribute stored as binary(16) is not a length change.
        if (dbSqlType.equals("binary", ignoreCase = true)
                && attrSqlType.equals("UUID", ignoreCase = true)) {
            if (dbColumnSize != null && dbColumnSize == 16) {
                return false
            }
        }

        // A char(1) column matching a CHAR attribute that declares no size is not a length change.
        if (dbSqlType.equals("char", ignoreCase = true)
                && attrSqlType.equals("CHAR", ignoreCase = true)) {
            if (dbColumnSize != null && dbColumnSize == 1 && attrColumnSize == null) {
                return false
            }
        }

        return true
    }

}
