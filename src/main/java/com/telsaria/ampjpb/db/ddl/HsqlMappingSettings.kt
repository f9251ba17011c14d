/*
 * Builds the type tables for one project at construction: SQL type synonyms, datatype-to-SQL-type
 * mappings, JDBC type code overrides and default column values. Each table starts from
 * LiquibaseTypes maps or literal tables, and later entries override earlier ones. The override
 * methods then answer schema comparison questions for the interface: whether a JDBC type code
 * takes a length, what fixed length it gets, and whether an attribute's type, length or precision
 * differs from the database column. Several overrides only call the DbMappingSettings default, so
 * that behaviour lives in the interface. A Hibernate 6 check on the project picks the names used
 * for the time zone types.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

class HsqlMappingSettings(project: Project) : DbMappingSettings {

    override val sqlSynonymTypes: Map<String, Collection<String>>
    override val mappingTypes: Map<BasicDatatype, String>
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String>
    override val defaultValues: Map<BasicDatatype, String>

    /**
     * Created first in init because the mapping and JDBC code tables below are derived from its
     * maps.
     */
    private val liquibaseTypes: LiquibaseTypes

    init {
        liquibaseTypes = LiquibaseTypes(project)

        // Each key is an SQL type name, and its collection lists other names treated as that type.
        // The table is passed with the project to createSynonymMap.
        sqlSynonymTypes = createSynonymMap(project, mapOf<String, Collection<String>>(
                "BIGINT" to listOf("long"),
                "BLOB" to listOf("binary", "binary varying", "blob", "longvarbinary"),
                "BOOLEAN" to setOf("bit"),
                "CHAR" to listOf("character", "NCHAR"),
                "DATE" to emptyList(),
                "DATETIME" to listOf("datetime", "timestamp with time zone", "TIMESTAMP"),
                "DECIMAL" to listOf("dec", "numeric", "CURRENCY", "NUMBER"),
                "DOUBLE" to listOf("double precision", "money", "smallmoney", "FLOAT", "real"),
                "INT" to listOf("integer", "identity", "SMALLINT", "TINYINT"),
                "TIME" to listOf("time with time zone"),
                "VARCHAR" to listOf("character varying", "longvarchar", "NVARCHAR", "XML", "CLOB", "NCLOB"),
                "UUID" to emptyList()
        ))

        // Starts from the database-independent mappings. Each plus replaces entries with the same
        // key, so the values added here win over the base ones. Calendar always ends as timestamp
        // with time zone, whatever the Hibernate version. ImmutableMap.copyOf keeps the insertion
        // order and makes the result read-only.
        mappingTypes = liquibaseTypes.DATABASE_INDEPENDENT_TYPES
                .run {
                    // Hibernate 6 projects map the offset and zoned types to plain timestamp and
                    // time, and older projects map them to the with time zone variants.
                    if (HProjectUtils.isHibernate6Project(project)) {
                        plus(mapOf(
                                BasicDatatype.OffsetDateTime to "timestamp",
                                BasicDatatype.OffsetTime to "time",
                                BasicDatatype.ZonedDateTime to "timestamp"))
                    } else {
                        plus(mapOf(
                                BasicDatatype.OffsetDateTime to "timestamp with time zone",
                                BasicDatatype.OffsetTime to "time with time zone",
                                BasicDatatype.ZonedDateTime to "timestamp with time zone"))
                    }
                }
                .plus(mapOf(
                        BasicDatatype.Calendar to "timestamp with time zone"))
                .let { ImmutableMap.copyOf(it) }

        // Uses the same override pattern for JDBC type codes. JSON and LONG32VARCHAR become CLOB
        // and LONGVARBINARY becomes VARBINARY, replacing any base value.
        jdbcTypeCodeMappings = liquibaseTypes.JDBC_TYPE_CODE_TYPES.plus(mapOf(
                HibernateSqlType.JSON to "CLOB",
                HibernateSqlType.LONG32VARCHAR to "CLOB",
                HibernateSqlType.LONGVARBINARY to "VARBINARY",
                HibernateSqlType.LONGNVARCHAR to "NVARCHAR",
                HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to "timestamp with time zone",
                HibernateSqlType.TIME_WITH_TIMEZONE to "time with time zone"))

        // Built in steps, so insertion order follows them: Boolean and ByteArray, then date and
        // datetime types, then numbers and String, then time types.
        defaultValues = mapOf(
                BasicDatatype.Boolean to "false",
                BasicDatatype.ByteArray to "''")
                .run {
                    // The fold copies into a mutable LinkedHashMap so each type in DATE_TYPES can
                    // be assigned current_date.
                    DATE_TYPES.fold(LinkedHashMap(this)) { acc, e ->
                        acc[e] = "current_date"
                        acc
                    }
                }
                .run {
                    // Reuses the LinkedHashMap from the previous step. A type in both DATE_TYPES
                    // and DATETIME_TYPES ends with current_timestamp.
                    DATETIME_TYPES.fold(this) { acc, e ->
                        acc[e] = "current_timestamp"
                        acc
                    }
                }
                .plus(mapOf(
                        BasicDatatype.BigDecimal to "0",
                        BasicDatatype.Double to "0",
                        BasicDatatype.Integer to "0",
                        BasicDatatype.Long to "0",
                        BasicDatatype.String to "''"))
                .run {
                    // plus returned a read-only Map, so a fresh LinkedHashMap is needed before
                    // adding current_time. Time types overwrite any earlier default for the same
                    // key.
                    TIME_TYPES.fold(LinkedHashMap(this)) { acc, e ->
                        acc[e] = "current_time"
                        acc
                    }
                }
                .let { ImmutableMap.copyOf(it) }
    }


    /**
     * The interface default is asked first. Only when it refuses are the binary, spatial, INET and
     * long type codes listed here still given a length. For example, the LONGVARCHAR code returns
     * true even if the default says false.
     */
    override fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean {
        if (!super.isJdbcTypeCodeLengthAvailable(jdbcTypeCode)) {
            return arrayOf(HibernateSqlType.BINARY, HibernateSqlType.VARBINARY, HibernateSqlType.GEOGRAPHY,
                    HibernateSqlType.GEOMETRY, HibernateSqlType.INET, HibernateSqlType.LONGVARBINARY,
                    HibernateSqlType.LONGNVARCHAR, HibernateSqlType.LONGVARCHAR, HibernateSqlType.POINT)
                    .any { it.equalsByCode(jdbcTypeCode) }
        }
        return true
    }

    /**
     * INET gets 19 and the three long variants get 32600. Any other code falls back to the
     * interface default, which may return null.
     */
    override fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode: Int): Int? {
        return when {
            HibernateSqlType.INET.equalsByCode(jdbcTypeCode) -> 19
            HibernateSqlType.LONGVARCHAR.equalsByCode(jdbcTypeCode) ||
            HibernateSqlType.LONGNVARCHAR.equalsByCode(jdbcTypeCode) ||
            HibernateSqlType.LONGVARBINARY.equalsByCode(jdbcTypeCode) -> 32600
            else -> super.getSpecificLengthByJdbcTypeCode(jdbcTypeCode)
        }
    }

    /**
     * The same limit applies to every SQL type, and the argument is not used.
     */
    override fun getMaxVarcharLength(sqlType: String): Int {
        return MAX_VARCHAR_LENGTH
    }

    /**
     * This override only delegates, as do isConvertibleType, scaleChanged, getSqlTypeParameter,
     * getSqlTypeFor and isCompatibleStringType below. Behaviour for these comes from
     * DbMappingSettings.
     */
    override fun getSqlTypeSynonyms(sqlType: String): Collection<String> {
        return super.getSqlTypeSynonyms(sqlType)
    }

    override fun isConvertibleType(attrSqlType: String, dbSqlType: String): Boolean {
        return super.isConvertibleType(attrSqlType, dbSqlType)
    }

    /**
     * A change the default reports counts only if at least one side is not a CLOB type. Two CLOB
     * columns with different sizes are treated as unchanged.
     */
    override fun lengthChanged(attrSqlType: String, dbSqlType: String, attrColumnSize: Int?, dbColumnSize: Int?): Boolean {
        if (!super.lengthChanged(attrSqlType, dbSqlType, attrColumnSize, dbColumnSize)) {
            return false
        }
        return !LiquibaseTypes.isClobType(attrSqlType) || !LiquibaseTypes.isClobType(dbSqlType)
    }

    override fun precisionChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        // A database size of 128 counts as unchanged when the attribute has no size (null or 0)
        return if (dbColumnSizeInt != attributeColumnSize) {
            // For example, database 128 with attribute null or 0 gives false, database 128 with
            // attribute 255 gives true, and database 64 with attribute null gives true.
            dbColumnSizeInt != 128 || attributeColumnSize != null && attributeColumnSize != 0
        } else {
            false
        }
    }

    /**
     * Normalises the database type name, then reports a change only when isConvertibleType says
     * the attribute's mapped SQL type cannot stand for it.
     */
    override fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean {
        val datatype = column.type
        // Lowercasing lets the literal comparisons below match dbType in any case.
        var columnDbType = dbType.lowercase()
        // Columns at the maximum length are compared as their long variants
        if ("varbinary" == columnDbType && oldLength == MAX_VARBINARY_PRECISION) {
            columnDbType = "longvarbinary"
        }
        if ("varchar" == columnDbType && oldLength == MAX_VARCHAR_LENGTH) {
            columnDbType = "longvarchar"
        }
        // A Boolean over a multi-bit column keeps its width in the name, so oldLength 8 gives
        // bit(8) rather than plain bit.
        if (datatype == BasicDatatype.Boolean && "bit" == columnDbType && oldLength > 1) {
            columnDbType += "($oldLength)"
        }
        return !isConvertibleType(attrMappedSqlType, columnDbType)
    }

    override fun scaleChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        return super.scaleChanged(attributeColumnSize, dbColumnSizeInt, attributeSqlType, dbSqlType)
    }

    override fun getSqlTypeParameter(completedAttrType: Datatype): MappingType.SqlTypeParameter? {
        return super.getSqlTypeParameter(completedAttrType)
    }

    override fun getSqlTypeFor(datatype: Datatype, jdbcTypeCode: Int?, length: Int?, decimalDigits: Int?): String? {
        return super.getSqlTypeFor(datatype, jdbcTypeCode, length, decimalDigits)
    }

    override fun isCompatibleStringType(attrType: Datatype): Boolean {
        return super.isCompatibleStringType(attrType)
    }

    companion object {

        /**
         * Returned as the limit for every varchar, and the length at which typeChanged compares
         * varchar as longvarchar.
         */
        private const val MAX_VARCHAR_LENGTH = 16777216

        /**
         * The length at which typeChanged compares a varbinary column as longvarbinary.
         */
        private const val MAX_VARBINARY_PRECISION = 16777216
    }
}
