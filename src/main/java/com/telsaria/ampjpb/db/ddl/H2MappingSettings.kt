/*
 * Maps entity attribute datatypes and Hibernate JDBC type codes to H2 column type names, and
 * decides whether an existing column's type, length, precision or scale differs from what an
 * attribute needs. The synonym table, type maps and default-value map are built once per instance
 * from the given project, and a Hibernate 6 check picks the time-zone-related type names. The
 * change checks lowercase or compare the values they get, settle H2-specific cases directly, and
 * otherwise fall back on the inherited DbMappingSettings logic.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import java.util.Locale

class H2MappingSettings(project: Project) : DbMappingSettings {

    /**
     * Supplies the baseline maps copied into mappingTypes and jdbcTypeCodeMappings, so it must
     * stay declared above them because Kotlin initializes properties in declaration order.
     */
    private val liquibaseTypes = LiquibaseTypes(project)

    /**
     * Each key is a canonical H2 type name and its values are other spellings grouped under it,
     * for example int8 under BIGINT; the project is passed along to createSynonymMap.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = createSynonymMap(
        project,
        mapOf(
            "BIGINT" to listOf("int8"),
            "BLOB" to listOf("binary", "binary varying", "VARBINARY", "longvarbinary", "RAW", "BYTEA",
                "BINARY LARGE OBJECT", "TINYBLOB", "MEDIUMBLOB", "LONGBLOB", "IMAGE"),
            "BOOLEAN" to setOf("bit", "BOOL"),
            "CHAR" to listOf("character", "NCHAR", "national char", "national character"),
            "DATE" to emptyList(),
            "DATETIME" to listOf("datetime", "timestamp with time zone", "timestamp without time zone",
                "TIMESTAMP", "SMALLDATETIME"),
            "DECIMAL" to listOf("dec", "numeric"),
            "DOUBLE" to listOf("double precision", "money", "smallmoney", "FLOAT",
                "real", "FLOAT8", "DECFLOAT"),
            "INT" to listOf("SMALLINT", "TINYINT", "int2", "integer", "MEDIUMINT", "int4", "SIGNED"),
            "TIME" to listOf("time with time zone", "TIME WITHOUT TIME ZONE"),
            "VARCHAR" to listOf("character varying", "char varying", "longvarchar", "NVARCHAR", "NVARCHAR2",
                "NATIONAL CHARACTER", "NATIONAL CHAR", "VARCHAR_CASESENSITIVE", "CLOB", "NCLOB",
                "CHARACTER LARGE OBJECT", "CHAR LARGE OBJECT", "NATIONAL CHARACTER LARGE OBJECT",
                "NCHAR LARGE OBJECT", "TINYTEXT", "TEXT", "MEDIUMTEXT", "LONGTEXT", "NTEXT", "VARCHAR_IGNORECASE"),
            "UUID" to emptyList()
        )
    )

    /**
     * buildMap keeps the last value put for a key, so the puts below replace any baseline entry
     * for the same datatype before ImmutableMap.copyOf freezes the result.
     */
    override val mappingTypes: Map<BasicDatatype, String> = ImmutableMap.copyOf(buildMap<BasicDatatype, String> {
        putAll(liquibaseTypes.DATABASE_INDEPENDENT_TYPES)
        // Hibernate 6 projects map the offset and zoned types to plain timestamp or time, other
        // projects to the with-time-zone forms, while Calendar gets timestamp with time zone in
        // both cases.
        if (HProjectUtils.isHibernate6Project(project)) {
            put(BasicDatatype.OffsetDateTime, "timestamp")
            put(BasicDatatype.OffsetTime, "time")
            put(BasicDatatype.ZonedDateTime, "timestamp")
        } else {
            put(BasicDatatype.OffsetDateTime, "timestamp with time zone")
            put(BasicDatatype.OffsetTime, "time with time zone")
            put(BasicDatatype.ZonedDateTime, "timestamp with time zone")
        }
        put(BasicDatatype.Calendar, "timestamp with time zone")
        put(HibernateTypes.binaryType, "binary")
    })

    /**
     * Entries put after the baseline override it for the same codes; JSON and SQLXML both land on
     * CLOB, and the long binary and nvarchar codes on their non-long forms.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> = buildMap {
        putAll(liquibaseTypes.JDBC_TYPE_CODE_TYPES)
        put(HibernateSqlType.JSON, "CLOB")
        put(HibernateSqlType.TIMESTAMP_WITH_TIMEZONE, "timestamp with time zone")
        put(HibernateSqlType.TIME_WITH_TIMEZONE, "time with time zone")
        put(HibernateSqlType.TIMESTAMP_UTC, "timestamp with time zone")
        put(HibernateSqlType.LONGVARBINARY, "VARBINARY")
        put(HibernateSqlType.LONGNVARCHAR, "NVARCHAR")
        put(HibernateSqlType.SQLXML, "CLOB")
    }

    /**
     * A length is accepted when the base method allows it or the code matches any of these nine
     * types by equalsByCode.
     */
    override fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean {
        return super.isJdbcTypeCodeLengthAvailable(jdbcTypeCode) ||
                arrayOf(
                    HibernateSqlType.BINARY,
                    HibernateSqlType.GEOMETRY,
                    HibernateSqlType.GEOGRAPHY,
                    HibernateSqlType.INET,
                    HibernateSqlType.LONGVARBINARY,
                    HibernateSqlType.LONGNVARCHAR,
                    HibernateSqlType.LONGVARCHAR,
                    HibernateSqlType.POINT,
                    HibernateSqlType.VARBINARY
                ).any { it.equalsByCode(jdbcTypeCode) }
    }

    /**
     * The three long types get 32600 and INET gets 19, so a LONGVARCHAR code yields 32600; every
     * other code takes the base method's answer.
     */
    override fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode : Int ) =
        when {
            HibernateSqlType.LONGVARCHAR.equalsByCode(jdbcTypeCode) ||
                    HibernateSqlType.LONGNVARCHAR.equalsByCode(jdbcTypeCode) ||
                    HibernateSqlType.LONGVARBINARY.equalsByCode(jdbcTypeCode) -> 32600
            HibernateSqlType.INET.equalsByCode(jdbcTypeCode) -> 19
            else -> super.getSpecificLengthByJdbcTypeCode(jdbcTypeCode)
        }

    /**
     * Literal defaults per datatype; numbers use 0 and strings and byte arrays a quoted empty
     * literal.
     */
    override val defaultValues: Map<BasicDatatype, String> = ImmutableMap.copyOf(buildMap<BasicDatatype, String> {
        put(BasicDatatype.Boolean, "false")
        put(BasicDatatype.ByteArray, "''")
        // If a datatype sits in more than one of these sets, the later loop's put wins, with
        // TIME_TYPES applied last.
        for (dateType in DATE_TYPES) {
            put(dateType, "current_date")
        }
        for (datetimeType in DATETIME_TYPES) {
            put(datetimeType, "current_timestamp")
        }
        put(BasicDatatype.BigDecimal, "0")
        put(BasicDatatype.Double, "0")
        put(BasicDatatype.Integer, "0")
        put(BasicDatatype.Long, "0")
        put(BasicDatatype.String, "''")
        for (timeType in TIME_TYPES) {
            put(timeType, "current_time")
        }
    })

    /**
     * Equal sizes, including both null, mean no change. Otherwise a null database size, or one
     * that is neither maximum constant, counts as changed. At a maximum, only a non-null, nonzero
     * attribute size counts: database 65535 with attribute null gives false, with attribute 10
     * gives true, and database 20 with attribute 10 gives true.
     */
    override fun precisionChanged(
        attributeColumnSize: Int?,
        dbColumnSizeInt: Int?,
        attributeSqlType: kotlin.String,
        dbSqlType: kotlin.String
    ): Boolean {
        return if (dbColumnSizeInt != attributeColumnSize ) {
            if ((dbColumnSizeInt == null || dbColumnSizeInt != MAX_PRECISION_SIZE)
                && (dbColumnSizeInt == null || dbColumnSizeInt != MAX_PRECISION_SIZE_V2)
            ) {
                return true
            } else if (attributeColumnSize != null && attributeColumnSize != 0) {
                return true
            }
            false
        } else {
            false
        }
    }

    /**
     * Same rule as precisionChanged with the single MAX_SCALE_SIZE: database 32767 with attribute
     * 0 or null gives false, database 5 with attribute 2 gives true.
     */
    override fun scaleChanged(
        attributeColumnSize: Int?,
        dbColumnSizeInt: Int?,
        attributeSqlType: String,
        dbSqlType: String
    ): Boolean {
        return if (dbColumnSizeInt != attributeColumnSize ) {
            if (dbColumnSizeInt == null || dbColumnSizeInt != MAX_SCALE_SIZE
                || attributeColumnSize != null && attributeColumnSize != 0
            ) {
                return true
            }
            false
        } else {
            false
        }
    }

    override fun typeChanged(
        column: LiquibaseColumn, attrMappedSqlType: String,
        dbType: String, oldLength: Int
    ): Boolean {
        val datatype = column.type
        val table = column.table
        // Tables of JDBC entities skip the text and varchar checks just below.
        val isJdbc = table?.entityType == DomainEntityType.JDBC
        var dbType = dbType.lowercase(Locale.ROOT)
        var attributeType = attrMappedSqlType.lowercase(Locale.ROOT)
        // A Boolean column read back as bit with length over 1 is compared with its length
        // attached, for example bit(8) when oldLength is 8.
        if (datatype == BasicDatatype.Boolean && dbType == "bit" && oldLength > 1) {
            dbType += "($oldLength)"
        }
        // This is a suffix test on the literal "text", so it matches dbType "text" and also any
        // trailing part of it, such as "xt".
        if (!isJdbc && "text".endsWith(dbType) && attributeType == "varchar") {
            return true
        }
        if (!isJdbc && (dbType == "varchar"
                    || dbType == "character varying")
            && attributeType == "text"
        ) {
            return true
        }
        val charTypes = listOf("char", "bpchar", "charter")
        // A char-like column longer than 1 holding a varchar attribute is not reported, for
        // example char(10) against varchar.
        if (charTypes.contains(dbType) && attributeType == "varchar" && oldLength > 1) {
            return false
        }
        // Arrays are compared by element type, so integer[] against int[] becomes integer against
        // int; both contain "[]", so substringBefore returns non-null here.
        if (attributeType.endsWith("[]") && dbType.endsWith("[]")) {
            attributeType = StringUtil.substringBefore(attributeType, "[]")!!
            dbType = StringUtil.substringBefore(dbType, "[]")!!
        }
        // Any remaining pair counts as changed only when the base method finds the types not
        // convertible.
        return !isConvertibleType(attributeType, dbType)
    }

    override fun lengthChanged(attrSqlType : String, dbSqlType : String,
                               attrColumnSize : Int?, dbColumnSize : Int?): Boolean {
        // The override can only withdraw a change the base method reported and never adds one.
        val baseLengthChanged = super.lengthChanged(
            attrSqlType, dbSqlType, attrColumnSize, dbColumnSize
        )
        return if (baseLengthChanged && LiquibaseTypes.isClobType(attrSqlType)
            && "text".equals(dbSqlType, ignoreCase = true)
        ) {
            // a CLOB attribute stored in a text column is not a length change
            false
        } else {
            baseLengthChanged
        }
    }

    /**
     * This and the overrides below pass their arguments unchanged to the DbMappingSettings
     * implementation.
     */
    override fun getMaxVarcharLength(sqlType: String): Int {
        return super.getMaxVarcharLength(sqlType)
    }

    override fun getSqlTypeSynonyms(sqlType: String): Collection<String> {
        return super.getSqlTypeSynonyms(sqlType)
    }

    override fun isConvertibleType(attrSqlType: String, dbSqlType: String): Boolean {
        return super.isConvertibleType(attrSqlType, dbSqlType)
    }

    override fun getSqlTypeParameter(completedAttrType: Datatype): MappingType.SqlTypeParameter? {
        return super.getSqlTypeParameter(completedAttrType)
    }

    override fun getSqlTypeFor(
        datatype: Datatype,
        jdbcTypeCode: Int?,
        length: Int?,
        decimalDigits: Int?
    ): String? {
        return super.getSqlTypeFor(datatype, jdbcTypeCode, length, decimalDigits)
    }

    override fun isCompatibleStringType(attrType: Datatype): Boolean {
        return super.isCompatibleStringType(attrType)
    }

    companion object {
        /**
         * A database size equal to one of these values is treated by precisionChanged and
         * scaleChanged as a change only when the attribute has a non-null, nonzero size.
         */
        const val MAX_PRECISION_SIZE = 65535

        const val MAX_PRECISION_SIZE_V2 = 100000
        const val MAX_SCALE_SIZE = 32767
    }

}
