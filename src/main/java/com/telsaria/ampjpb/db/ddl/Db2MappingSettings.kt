/*
 * Supplies the DB2 type tables and comparison rules used when matching entity attributes against
 * database columns. The type maps start from the shared database-independent tables of a
 * LiquibaseTypes built for the project, then override the entries where this dialect differs. The
 * three change checks refine the general comparisons: precision and length ignore differences that
 * come from sizes the database reports by default, and typeChanged lowercases both types before
 * testing convertibility. The mapping and default-value maps are copied into immutable maps once
 * filled.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.intellij.openapi.project.Project
import java.util.Locale

class Db2MappingSettings(project: Project) : DbMappingSettings {

    private val liquibaseTypes = LiquibaseTypes(project)

    /**
     * Byte is put after the shared entries, so it replaces any shared Byte mapping with SMALLINT.
     */
    override val mappingTypes: Map<Datatypes.BasicDatatype, String> = with(LinkedHashMap<Datatypes.BasicDatatype, String>()) {
        putAll(liquibaseTypes.DATABASE_INDEPENDENT_TYPES)
        put(Datatypes.BasicDatatype.Byte, "SMALLINT")
        ImmutableMap.copyOf(this)
    }

    /**
     * With plus, right-hand entries win, so these seven pairs override the shared JDBC mappings
     * for the same codes.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> = liquibaseTypes.JDBC_TYPE_CODE_TYPES.plus(mapOf(
                HibernateSqlType.BIT to "BOOLEAN",
                HibernateSqlType.JSON to "CLOB",
                HibernateSqlType.LONG32NVARCHAR to "NCLOB",
                HibernateSqlType.LONGVARCHAR to "CLOB",
                HibernateSqlType.LONGNVARCHAR to "NCLOB",
                HibernateSqlType.NCHAR to "CHAR",
                HibernateSqlType.TINYINT to "SMALLINT"
        ))

    /**
     * Each key lists column types accepted as equivalent to it, and an empty list means no
     * alternatives. The filled map goes through createSynonymMap with the project, and its result
     * becomes the property.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = with(LinkedHashMap<String, Collection<String>>()) {
            put("INT", listOf("SMALLINT"))
            put("BIGINT", emptyList())
            put("DOUBLE", listOf("double precision", "FLOAT", "real", "DECFLOAT"))
            put("DECIMAL", listOf("dec", "numeric", "DECFLOAT"))
            put("CHAR", listOf("character", "NCHAR", "national char", "national character", "CHAR () FOR BIT DATA"))
            put("VARCHAR", listOf("character varying", "char varying", "NVARCHAR", "CLOB", "NCLOB", "GRAPHIC", "VARGRAPHIC", "XML", "VARCHAR () FOR BIT DATA"))
            put("BLOB", listOf("ROWID", "CHAR () FOR BIT DATA", "VARCHAR () FOR BIT DATA", "BINARY", "VARBINARY", "XML"))
            put("CLOB", listOf("DBCLOB", "XML"))
            put("BOOLEAN", setOf("SMALLINT"))
            put("DATE", emptyList())
            put("DATETIME", listOf("timestamp with time zone", "timestamp without time zone", "TIMESTAMP"))
            put("TIME", listOf("time with time zone", "TIME WITHOUT TIME ZONE"))
            createSynonymMap(project, this)
    }

    /**
     * If a datatype is in more than one of the date, datetime or time groups, the later put wins.
     */
    override val defaultValues: Map<Datatypes.BasicDatatype, String> = with(LinkedHashMap<Datatypes.BasicDatatype, String>()) {
        put(Datatypes.BasicDatatype.Boolean, "false")
        put(Datatypes.BasicDatatype.ByteArray, "''")
        for (datatype in DATE_TYPES) {
            put(datatype, "current_date")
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
            put(datatype, "current_time")
        }
        ImmutableMap.copyOf(this)
    }

    override fun precisionChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        // A database precision of 5 without an explicit attribute size is treated as the default
        if (attributeColumnSize == null && dbColumnSizeInt != null && dbColumnSizeInt == 5) {
            return false
        }
        // Example: attribute 10 and database 2000 differ, and the attribute is explicit, so the
        // result is true. Attribute null or 0 with database 2000 gives false, because sizes above
        // 1000 count only against an explicit attribute size.
        return dbColumnSizeInt != attributeColumnSize &&
                (dbColumnSizeInt == null
                        || dbColumnSizeInt <= 1000
                        || (attributeColumnSize != null && attributeColumnSize != 0))
    }

    override fun lengthChanged(attrSqlType: String, dbSqlType: String, attrColumnSize: Int?, dbColumnSize: Int?): Boolean {
        val lengthChanged = super.lengthChanged(attrSqlType, dbSqlType, attrColumnSize, dbColumnSize)
        if (!lengthChanged) {
            return false
        }
        // The base difference is ignored only for a clob column of at least CLOB_SIZE against a
        // clob-typed attribute with no size. For example, database clob 1048576 with attribute
        // size null returns false.
        return !dbSqlType.equals("clob", ignoreCase = true)
                || !LiquibaseTypes.isClobType(attrSqlType)
                || dbColumnSize == null
                || dbColumnSize < CLOB_SIZE
                || attrColumnSize != null
    }

    override fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean {
        val datatype = column.type
        val columnDbType = dbType.lowercase(Locale.ROOT)
        var attributeType = attrMappedSqlType.lowercase(Locale.ROOT)
        // UUID attributes stored in a fixed-length character column are compared as char
        if (isConvertibleType(columnDbType, "varchar") || isConvertibleType(columnDbType, "char")) {
            // For example, a varchar column of old length 36 holding a UUID attribute is compared
            // as char.
            if (oldLength == PRIMARY_KEY_UUID_LENGTH && Datatypes.BasicDatatype.UUID.isSame(datatype)) {
                attributeType = "char"
            }
        }
        // Char or nchar columns longer than 1 accept varchar attributes, while length-1 columns
        // still go to the convertibility check.
        if ((columnDbType == "char" || columnDbType == "nchar") && (attributeType == "varchar" || attributeType == "nvarchar") && oldLength > 1) {
            return false
        }
        return !isConvertibleType(attributeType, columnDbType)
    }

    companion object {
        /**
         * Length of a UUID in its 36-character text form, matched against oldLength.
         */
        private const val PRIMARY_KEY_UUID_LENGTH = 36
        /**
         * Clob sizes at or above this 1 MiB value are treated as the database default when the
         * attribute gives no size.
         */
        private const val CLOB_SIZE = 1048576
    }
}
