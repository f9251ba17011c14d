/*
 * Supplies SQL Server's side of DbMappingSettings. It maps each basic Java datatype and each
 * Hibernate JDBC type code to an SQL type, groups type names that count as the same, and gives a
 * default value literal for each datatype. It also decides when a database column's precision or
 * type differs from the attribute's. The maps start from the shared LiquibaseTypes tables and
 * override the SQL Server specifics. The two comparison methods then judge column metadata against
 * these mappings.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.intellij.openapi.project.Project
import java.util.Locale

/**
 * SQL Server column-type mapping and change detection, built on the shared Liquibase type tables.
 */
class MssqlMappingSettings(project: Project) : DbMappingSettings {

    private val liquibaseTypes = LiquibaseTypes(project)

    /**
     * A LinkedHashMap keeps insertion order; the later puts replace the shared entries for the
     * same keys before the map is frozen into an immutable copy.
     */
    override val mappingTypes: Map<Datatypes.BasicDatatype, String> = with(LinkedHashMap<Datatypes.BasicDatatype, String>()) {
        putAll(liquibaseTypes.DATABASE_INDEPENDENT_TYPES)
        // SQL Server keeps the offset of a moment only in datetimeoffset.
        put(Datatypes.BasicDatatype.OffsetDateTime, "DATETIMEOFFSET")
        put(Datatypes.BasicDatatype.ZonedDateTime, "DATETIMEOFFSET")
        ImmutableMap.copyOf(this)
    }

    /**
     * plus lets the right-hand entries win, so these replace any shared mapping of the same JDBC
     * type codes.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> = liquibaseTypes.JDBC_TYPE_CODE_TYPES.plus(mapOf(
        HibernateSqlType.JSON to "NVARCHAR(MAX)",
        HibernateSqlType.LONGVARCHAR to "VARCHAR(MAX)",
        HibernateSqlType.LONGNVARCHAR to "NVARCHAR(MAX)",
        HibernateSqlType.LONGVARBINARY to "VARBINARY(MAX)",
        HibernateSqlType.SQLXML to "XML",
        HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to "DATETIMEOFFSET"
    ))

    /**
     * Keys are canonical type names and values the SQL Server names treated as the same type;
     * createSynonymMap turns this table into the final project-dependent map.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = with(LinkedHashMap<String, Collection<String>>()) {
        put("INT", listOf("SMALLINT", "TINYINT", "integer"))
        put("BIGINT", emptyList())
        put("DOUBLE", listOf("double precision", "FLOAT", "real", "money", "smallmoney"))
        put("DECIMAL", listOf("dec", "numeric"))
        put("CHAR", listOf("character", "NCHAR", "national char", "national character"))
        put("VARCHAR", listOf("character varying", "char varying", "NVARCHAR", "TEXT", "NTEXT", "XML"))
        put("BLOB", listOf("BINARY", "VARBINARY", "IMAGE"))
        put("BOOLEAN", setOf("BIT"))
        put("DATE", emptyList())
        put("DATETIME", listOf("DATETIME2", "SMALLDATETIME", "DATETIMEOFFSET", "TIMESTAMP"))
        put("TIME", emptyList())
        put("UUID", listOf("UNIQUEIDENTIFIER"))
        createSynonymMap(project, this)
    }

    override val defaultValues: Map<Datatypes.BasicDatatype, String> = with(LinkedHashMap<Datatypes.BasicDatatype, String>()) {
        // A bit column takes 0 and 1, not false and true.
        put(Datatypes.BasicDatatype.Boolean, "0")
        // 0x is SQL Server's empty binary literal.
        put(Datatypes.BasicDatatype.ByteArray, "0x")
        for (datatype in DATE_TYPES) {
            put(datatype, "current_timestamp")
        }
        for (datatype in DATETIME_TYPES) {
            put(datatype, "current_timestamp")
        }
        put(Datatypes.BasicDatatype.BigDecimal, "0")
        put(Datatypes.BasicDatatype.Double, "0")
        put(Datatypes.BasicDatatype.Integer, "0")
        put(Datatypes.BasicDatatype.Long, "0")
        put(Datatypes.BasicDatatype.String, "''")
        for (datatype in TIME_TYPES) {
            put(datatype, "current_timestamp")
        }
        ImmutableMap.copyOf(this)
    }

    override fun precisionChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        // SQL Server gives a decimal column precision 18 when none is written, so that is no change.
        if (attributeColumnSize == null && dbColumnSizeInt == DEFAULT_DECIMAL_PRECISION) {
            return false
        }
        // Otherwise any difference counts, null included: no attribute size against a database
        // size of 10 is a change, against 18 it is not.
        return dbColumnSizeInt != attributeColumnSize
    }

    override fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean {
        val columnDbType = dbType.lowercase(Locale.ROOT)
        val attributeType = attrMappedSqlType.lowercase(Locale.ROOT)
        // A char or nchar column longer than 1 is accepted for a varchar or nvarchar attribute.
        if ((columnDbType == "char" || columnDbType == "nchar") && (attributeType == "varchar" || attributeType == "nvarchar") && oldLength > 1) {
            return false
        }
        // Both names are lowercased first, so "INT" and "int" compare alike; e.g. a varchar
        // attribute on a char(10) column returned false above, while a char(1) column falls
        // through to here.
        return !isConvertibleType(attributeType, columnDbType)
    }

    companion object {
        private const val DEFAULT_DECIMAL_PRECISION = 18
    }
}
