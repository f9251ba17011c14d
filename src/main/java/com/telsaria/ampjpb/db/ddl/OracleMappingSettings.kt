/*
 * Supplies Oracle-specific type mappings and comparison rules for DDL generation. It holds synonym
 * groups, JDBC code mappings, Java-datatype-to-SQL mappings and default values. It also checks
 * whether a column's precision, scale or type differs between the entity attribute and the
 * database. Most tables are built once at construction from LiquibaseTypes and
 * VladmihalceaHibernateTypes. mappingTypes is rebuilt on each read because its timestamp choice
 * depends on whether the project uses Hibernate 6. Where the Oracle-specific rules don't decide,
 * the change checks fall back to the DbMappingSettings behaviour through super.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import java.util.regex.Pattern

class OracleMappingSettings(val project: Project) : DbMappingSettings {

    companion object {
        /**
         * Group 1 captures the parenthesised precision after a leading "timestamp", such as "(6)"
         * in "timestamp(6) with time zone". typeChanged cuts that group out so that
         * fractional-second precision is ignored.
         */
        private val TIMESTAMP_WITH_SECONDS_PRECISION_PATTERN = Pattern.compile("^timestamp(\\(\\d+?\\))",
                Pattern.CASE_INSENSITIVE)

        /**
         * In typeChanged, a UUID attribute in a varchar-like column of exactly this length is
         * compared as varchar.
         */
        private const val PRIMARY_KEY_UUID_LENGTH = 32
        /**
         * In precisionChanged, a database precision above this only counts as changed when the
         * attribute declares a nonzero size.
         */
        private const val MAX_DECIMAL_PRECISION = 1000
    }

    private val liquibaseTypes = LiquibaseTypes(project)
    private val vladmihalceaHibernateTypes = VladmihalceaHibernateTypes.getInstance(project)

    /**
     * Each key lists the database type names treated as equivalent to it. A single name such as
     * "number" appears under several keys.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = createSynonymMap(project, linkedMapOf(
            "BIGINT" to listOf("number"),
            "BLOB" to listOf("BFILE", "RAW"),
            "BOOLEAN" to listOf("char", "NUMBER"),
            "CHAR" to listOf("character", "NCHAR"),
            "DATE" to listOf("timestamp", "timestamp with time zone", "timestamptz",
                    "TIMESTAMP WITH LOCAL TIME ZONE"),
            "DATETIME" to listOf("timestamptz", "timestamp with time zone", "TIMESTAMP"),
            "DECIMAL" to listOf("CURRENCY", "NUMBER"),
            "DOUBLE" to listOf("float", "double precision", "float(53)", "float(24)"),
            "INT" to listOf("integer", "number"),
            "SMALLINT" to listOf("integer", "number", "TINYINT"),
            "TIME" to listOf("DATE", "time with time zone", "TIMESTAMP", "TIMESTAMP WITH LOCAL TIME ZONE",
                    "TIMESTAMP(6)", "DATETIME"),
            "VARCHAR" to listOf("varchar2", "character varying", "nvarchar2", "CLOB", "NCLOB", "NVARCHAR"),
            "UUID" to listOf("raw", "varchar2"),
            "XML" to emptyList()
    ))

    /**
     * With map plus, the right-hand entries replace any same keys from JDBC_TYPE_CODE_TYPES, so
     * these Oracle spellings win.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> = liquibaseTypes.JDBC_TYPE_CODE_TYPES + mapOf(
            HibernateSqlType.JSON to "CLOB",
            HibernateSqlType.LONG32NVARCHAR to "NCLOB",
            HibernateSqlType.LONGVARCHAR to "CLOB",
            HibernateSqlType.LONGNVARCHAR to "NCLOB",
            HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to "timestamp with time zone",
            HibernateSqlType.TIMESTAMP_UTC to "timestamp with time zone",
            HibernateSqlType.DOUBLE to "FLOAT(53)",
            HibernateSqlType.FLOAT to "FLOAT(24)",
            HibernateSqlType.REAL to "FLOAT(24)"
    )

    /**
     * This is a getter, so each access builds a new immutable map and re-checks the Hibernate
     * version. Later puts override the same keys copied from DATABASE_INDEPENDENT_TYPES.
     */
    override val mappingTypes: Map<BasicDatatype, String>
        get() {
        val map = linkedMapOf<BasicDatatype, String>()
        map.putAll(liquibaseTypes.DATABASE_INDEPENDENT_TYPES)

        if (HProjectUtils.isHibernate6Project(project)) {
            map[BasicDatatype.OffsetDateTime] = "timestamp"
            map[BasicDatatype.OffsetTime] = "timestamp"
            map[BasicDatatype.ZonedDateTime] = "timestamp"
        } else {
            map[BasicDatatype.OffsetDateTime] = "timestamp with time zone"
            map[BasicDatatype.OffsetTime] = "timestamp with time zone"
            map[BasicDatatype.ZonedDateTime] = "timestamp with time zone"
        }

        // Calendar is set after the branch, so it maps to "timestamp with time zone" under either
        // Hibernate version.
        map[BasicDatatype.Calendar] = "timestamp with time zone"

        map[HibernateTypes.binaryType] = "raw"
        map[vladmihalceaHibernateTypes.oracleIntervalDayToSecondType] = "intervalIDS"

        return ImmutableMap.copyOf(map)
    }

    /**
     * Adds the binary, spatial, INET, POINT and VARBINARY codes to those the base class already
     * allows a length for.
     */
    override fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean {
        return super.isJdbcTypeCodeLengthAvailable(jdbcTypeCode) ||
                listOf(
                        HibernateSqlType.BINARY,
                        HibernateSqlType.GEOGRAPHY,
                        HibernateSqlType.GEOMETRY,
                        HibernateSqlType.INET,
                        HibernateSqlType.POINT,
                        HibernateSqlType.VARBINARY
                ).any { it.equalsByCode(jdbcTypeCode) }
    }

    /**
     * INET always gets length 19. Every other code defers to the base implementation, which may
     * return null.
     */
    override fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode: Int): Int? {
        return if (HibernateSqlType.INET.equalsByCode(jdbcTypeCode))
            19
        else
            super.getSpecificLengthByJdbcTypeCode(jdbcTypeCode)
    }


    /**
     * The blocks fill the map in order, so a datatype listed both in DATE_TYPES and in a later
     * list ends with the later value. Values are SQL text: "'0'" is a quoted literal, while "0" is
     * numeric.
     */
    override val defaultValues: Map<BasicDatatype, String> = linkedMapOf<BasicDatatype, String>().run {
        this[BasicDatatype.Boolean] = "'0'"
        this[BasicDatatype.ByteArray] = "empty_blob()"
        DATE_TYPES.forEach {
            this[it] = "current_date"
        }
        DATETIME_TYPES.forEach {
            this[it] = "current_timestamp"
        }
        this[BasicDatatype.BigDecimal] = "0"
        this[BasicDatatype.Double] = "0"
        this[BasicDatatype.Integer] = "0"
        this[BasicDatatype.Long] = "0"
        this[BasicDatatype.String] = "' '"
        TIME_TYPES.forEach {
            this[it] = "current_timestamp"
        }

        ImmutableMap.copyOf(this)
    }

    /**
     * Example: with db size 2000 and no attribute size, the sizes differ, but 2000 exceeds 1000
     * and the attribute size is null, so the result is false. With db size 38 and attribute size
     * 10, the result is true.
     */
    override fun precisionChanged(
            attributeColumnSize: Int?,
            dbColumnSizeInt: Int?,
            attributeSqlType: String,
            dbSqlType: String
    ): Boolean {
        return when {
            dbSqlType.equals("number", true) &&
                    attributeSqlType.equals("CURRENCY", ignoreCase = true) &&
                    dbColumnSizeInt == 15 &&
                    attributeColumnSize == null -> false // для типа CURRENCY по дефолту в оракле 15 для precision и 2 для scale
            else -> dbColumnSizeInt != attributeColumnSize
                    && (dbColumnSizeInt == null
                    || dbColumnSizeInt <= MAX_DECIMAL_PRECISION
                    || (attributeColumnSize != null && attributeColumnSize != 0))
        }
    }

    override fun typeChanged(
            column: LiquibaseColumn,
            attrMappedSqlType: String,
            dbType: String,
            oldLength: Int
    ): Boolean {
        val datatype = column.type
        var columnDbType = dbType.lowercase()
        var attributeType = attrMappedSqlType.lowercase()

        // A UUID kept in a 32-length varchar-like column is compared as varchar, so it is not
        // reported as a type change.
        if (isConvertibleType(columnDbType, "varchar")
                && oldLength == PRIMARY_KEY_UUID_LENGTH
                && BasicDatatype.UUID.isSame(datatype)) {
            attributeType = "varchar"
        }

        // Example: "timestamp(6)" becomes "timestamp", and "timestamp(6) with time zone" becomes
        // "timestamp with time zone". The pattern is anchored, so only a leading timestamp is
        // stripped.
        val fractionalSecondsPrecisionMatcher = TIMESTAMP_WITH_SECONDS_PRECISION_PATTERN.matcher(columnDbType)
        if (fractionalSecondsPrecisionMatcher.find()) {
            columnDbType = columnDbType.substring(0, fractionalSecondsPrecisionMatcher.start(1)) +
                    columnDbType.substring(fractionalSecondsPrecisionMatcher.end(1))
        }

        // The first matching branch decides. A number column of length 1 holding a Boolean is
        // unchanged. A char or nchar column longer than 1 is unchanged against varchar. Otherwise,
        // convertible types are unchanged.
        return when {
            columnDbType == "number" && oldLength == 1 && datatype == BasicDatatype.Boolean -> false
            listOf("char", "nchar").contains(columnDbType)
                    && "varchar" == attributeType
                    && oldLength > 1 -> false
            isConvertibleType(attributeType, columnDbType) -> false
            else -> true
        }
    }

    override fun scaleChanged(
            attributeColumnSize: Int?,
            dbColumnSizeInt: Int?,
            attributeSqlType: String,
            dbSqlType: String
    ) = when {
        dbSqlType.equals("number", true) &&
                attributeSqlType.equals("CURRENCY", ignoreCase = true) &&
                dbColumnSizeInt == 2 && attributeColumnSize == null -> false
        // A null attribute scale counts as 0. Example: attribute null with db 0 gives false, while
        // a null db scale always gives true.
        super.scaleChanged(attributeColumnSize, dbColumnSizeInt, attributeSqlType, dbSqlType) -> {
            val i = attributeColumnSize ?: 0
            dbColumnSizeInt == null || i != dbColumnSizeInt
        }
        else -> false
    }

}
