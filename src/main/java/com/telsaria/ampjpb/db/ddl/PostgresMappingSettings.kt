/*
 * PostgreSQL mapping rules for the DDL layer: which PostgreSQL column type each Java or Hibernate
 * datatype becomes, which type names count as synonyms, what default value each basic type gets,
 * and how an entity attribute is compared with an existing column to decide whether its type,
 * length or precision changed. Most tables are built once during construction from LiquibaseTypes
 * and VladmihalceaHibernateTypes, but mappingTypes is rebuilt on every read because it depends on
 * the project's Hibernate version. The comparison overrides defer to the DbMappingSettings
 * defaults and change the answer only for PostgreSQL-specific cases.
 */
package com.telsaria.ampjpb.db.ddl

import com.google.common.collect.ImmutableMap
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.ArrayDatatype
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil

/**
 * The project is needed both to build the helper type tables and to check the Hibernate version
 * each time mappingTypes is read.
 */
class PostgresMappingSettings(val project: Project) : DbMappingSettings {
    private val liquibaseTypes: LiquibaseTypes = LiquibaseTypes(project)
    /**
     * Must stay declared above the range fields, because Kotlin initializes properties in
     * declaration order and those fields read its range type while the object is being
     * constructed.
     */
    private val vladmihalceaHibernateTypes: VladmihalceaHibernateTypes = VladmihalceaHibernateTypes.getInstance(project)

    /**
     * Each key is a canonical type name and its list holds alternative names for it; some names,
     * such as money, int2 and year, are listed under two keys.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>> = createSynonymMap(project, mapOf(
            "BIGINT" to listOf("int8", "bigserial", "serial8"),
            "BLOB" to listOf("binary", "binary varying", "longvarbinary", "oid", "bytea"),
            "BOOLEAN" to listOf("bit", "bool"),
            "CHAR" to listOf("character", "bpchar", "NCHAR"),
            "DATE" to emptyList(),
            "DATETIME" to listOf("timestamptz", "timestamp with time zone", "TIMESTAMP"),
            "DECIMAL" to listOf("numeric", "CURRENCY", "NUMBER"),
            "DOUBLE" to listOf("float8", "money", "float", "double precision"),
            "FLOAT" to listOf("float4", "money", "real"),
            "INT" to listOf("integer", "int4", "int2", "serial", "serial4", "MEDIUMINT", "year"),
            "SMALLINT" to listOf("int2", "smallserial", "serial2", "TINYINT", "year"),
            "TIME" to listOf("timetz", "time with time zone"),
            "VARCHAR" to listOf("character varying", "text", "citext", "CLOB", "NCLOB", "NVARCHAR"),
            "UUID" to emptyList(),
            "XML" to emptyList()
    ))

    /**
     * Map.plus lets entries on the right replace same-key entries from the Liquibase table, so,
     * for example, JSON becomes jsonb and CLOB becomes OID.
     */
    override val jdbcTypeCodeMappings: Map<HibernateSqlType, String> = liquibaseTypes.JDBC_TYPE_CODE_TYPES.plus(
            mapOf(
                    HibernateSqlType.JSON to "jsonb",
                    HibernateSqlType.INET to "inet",
                    HibernateSqlType.BIT to "BOOLEAN",
                    HibernateSqlType.CLOB to "OID",
                    HibernateSqlType.INTERVAL_SECOND to "interval second",
                    HibernateSqlType.TIME_WITH_TIMEZONE to "TIME WITH TIME ZONE",
                    HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to "TIMESTAMP WITH TIME ZONE",
                    HibernateSqlType.VECTOR to "vector"
            ))

    /**
     * A computed getter, so each read builds a new map; later assignments replace earlier ones for
     * the same key, which lets PostgreSQL names such as bytea override the database-independent
     * defaults.
     */
    override val mappingTypes: Map<BasicDatatype, String>
        get() {
            val types = mutableMapOf<BasicDatatype, String>()
            types += liquibaseTypes.DATABASE_INDEPENDENT_TYPES
            // Under Hibernate 6 the offset and zoned types map to types without a time zone, and
            // Instant is mapped only on this branch.
            if (HProjectUtils.isHibernate6Project(project)) {
                types[BasicDatatype.OffsetDateTime] = "timestamp"
                types[BasicDatatype.OffsetTime] = "time"
                types[BasicDatatype.ZonedDateTime] = "timestamp"
                types[BasicDatatype.Instant] = "timestamp with time zone"
            } else {
                types[BasicDatatype.OffsetDateTime] = "timestamp with time zone"
                types[BasicDatatype.OffsetTime] = "time with time zone"
                types[BasicDatatype.ZonedDateTime] = "timestamp with time zone"
            }
            types[BasicDatatype.Calendar] = "timestamp with time zone"
            types[BasicDatatype.InetAddress] = "inet"
            types[BasicDatatype.ByteArray] = "bytea"
            types[HibernateTypes.binaryType] = "bytea"

            // From Hibernate 5.6 onward the LOB types map to oid; for older versions they keep
            // whatever the independent table gives them.
            if (HProjectUtils.isHibernateVersionPlus(project, 5, 6)) {
                types[BasicDatatype.LobString] = "oid"
                types[BasicDatatype.Clob] = "oid"
                types[BasicDatatype.NClob] = "oid"
            }
            types[vladmihalceaHibernateTypes.jsonBinaryType] = "jsonb"
            types[vladmihalceaHibernateTypes.jsonNodeBinaryType] = "jsonb"

            types[vladmihalceaHibernateTypes.postgreSQLCITextType] = "citext"
            types[vladmihalceaHibernateTypes.postgreSQLHStoreType] = "hstore"
            types[vladmihalceaHibernateTypes.postgreSQLInetType] = "inet"
            types[vladmihalceaHibernateTypes.postgreSQLIntervalType] = "interval"
            types[vladmihalceaHibernateTypes.postgreSQLPeriodType] = "interval"
            types[vladmihalceaHibernateTypes.postgreSQLGuavaRangeType] = "range"
            types[vladmihalceaHibernateTypes.postgreSQLTSVectorType] = "tsvector"

            // The keys are the parameterized range datatypes declared further down, so each
            // element type gets its own PostgreSQL range type.
            types[rangeInteger] = "int4range"
            types[rangeLong] = "int8range"
            types[rangeBigDecimal] = "numrange"
            types[rangeLocalDateTime] = "tsrange"
            types[rangeZonedDateTime] = "tstzrange"
            types[rangeLocalDate] = "daterange"

            types[guavaRangeInteger] = "int4range"
            types[guavaRangeLong] = "int8range"
            types[guavaRangeBigDecimal] = "numrange"
            types[guavaRangeLocalDateTime] = "tsrange"
            types[guavaRangeZonedDateTime] = "tstzrange"
            types[guavaRangeLocalDate] = "daterange"

            types[vladmihalceaHibernateTypes.timestampArrayType] = "timestamp[]"
            // ImmutableMap.copyOf keeps the insertion order of the linked map and makes the
            // returned map read-only.
            return types.let {
                ImmutableMap.copyOf(it)
            }
        }

    /**
     * Built once; a type that appears in more than one of DATE_TYPES, DATETIME_TYPES and
     * TIME_TYPES ends up with the same now() default whichever entry sets it last.
     */
    override val defaultValues: Map<BasicDatatype, String> = linkedMapOf<BasicDatatype, String>().apply {
        this[BasicDatatype.Boolean] = "false"
        this[BasicDatatype.ByteArray] = "''"

        DATE_TYPES.forEach {
            this[it] = "now()"
        }

        DATETIME_TYPES.forEach {
            this[it] = "now()"
        }

        this[BasicDatatype.BigDecimal] = "0"
        this[BasicDatatype.Double] = "0"
        this[BasicDatatype.Integer] = "0"
        this[BasicDatatype.Long] = "0"
        this[BasicDatatype.String] = "''"

        TIME_TYPES.forEach {
            this[it] = "now()"
        }
    }.let {
        ImmutableMap.copyOf(it)
    }

    /**
     * Upper bound on a column size that precisionChanged still treats as a real declared
     * precision.
     */
    private val MAX_DECIMAL_PRECISION = 1000

    /**
     * citext gets SqlTypeParameter.NOTHING; every other type uses the interface default.
     */
    override fun getSqlTypeParameter(completedAttrType: Datatype): MappingType.SqlTypeParameter? {
        return if (completedAttrType == vladmihalceaHibernateTypes.postgreSQLCITextType) {
            MappingType.SqlTypeParameter.NOTHING
        } else {
            super.getSqlTypeParameter(completedAttrType)
        }
    }

    /**
     * Each key is the range class name with a concrete type argument, matched exactly by the
     * mappingTypes entries for int4range, int8range and the rest.
     */
    val rangeInteger: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.lang.Integer>")
    val rangeLong: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.lang.Long>")
    val rangeBigDecimal: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.math.BigDecimal>")
    val rangeLocalDateTime: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.time.LocalDateTime>")
    val rangeZonedDateTime: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.time.ZonedDateTime>")
    val rangeLocalDate: BasicDatatype = BasicDatatype.createUnsafe("${vladmihalceaHibernateTypes.range.fqn}<java.time.LocalDate>")

    val guavaRangeInteger: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.lang.Integer>")
    val guavaRangeLong: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.lang.Long>")
    val guavaRangeBigDecimal: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.math.BigDecimal>")
    val guavaRangeLocalDateTime: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.time.LocalDateTime>")
    val guavaRangeZonedDateTime: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.time.ZonedDateTime>")
    val guavaRangeLocalDate: BasicDatatype = BasicDatatype.createUnsafe("com.google.common.collect.Range<java.time.LocalDate>")

    /**
     * PostgreSQL never treats an attribute type as a compatible string type.
     */
    override fun isCompatibleStringType(attrType: Datatype): Boolean {
        return false
    }

    /**
     * A length is available when the default allows it or when the code is LONGVARCHAR or
     * LONGNVARCHAR, so the result is false only if both checks fail.
     */
    override fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean {
        if (!super.isJdbcTypeCodeLengthAvailable(jdbcTypeCode)) {
            if (!arrayOf(HibernateSqlType.LONGVARCHAR, HibernateSqlType.LONGNVARCHAR).any { it.equalsByCode(jdbcTypeCode) }) {
                return false
            }
        }
        return true
    }

    /**
     * Both long varchar codes get a fixed length of 32600; any other code uses the default.
     */
    override fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode: Int): Int? {
        return if (!HibernateSqlType.LONGVARCHAR.equalsByCode(jdbcTypeCode) && !HibernateSqlType.LONGNVARCHAR.equalsByCode(jdbcTypeCode)) {
            super.getSpecificLengthByJdbcTypeCode(jdbcTypeCode)
        } else {
            32600
        }
    }

    /**
     * Attribute size null with DB size 0 is not a change. Otherwise the sizes must differ and one
     * of these must hold: the DB size is null, the DB size is at most 1000, or the attribute has a
     * non-zero size. Example: attribute null and DB 131089 gives false, while attribute null and
     * DB 20 gives true.
     */
    override fun precisionChanged(attributeColumnSize: Int?, dbColumnSizeInt: Int?, attributeSqlType: String, dbSqlType: String): Boolean {
        if (attributeColumnSize == null && dbColumnSizeInt != null && dbColumnSizeInt == 0) {
            return false
        }
        return dbColumnSizeInt != attributeColumnSize
                &&
                (
                        dbColumnSizeInt == null ||
                                (dbColumnSizeInt <= MAX_DECIMAL_PRECISION || attributeColumnSize != null && attributeColumnSize != 0)
                        )
                ;
    }

    override fun getSqlTypeFor(datatype: Datatype, jdbcTypeCode: Int?, length: Int?, decimalDigits: Int?): String? {
        val sqlType = super.getSqlTypeFor(datatype, jdbcTypeCode, length, decimalDigits);
        // A Clob that maps to OID with length Int.MAX_VALUE (the >= check can only match that
        // value) is emitted as text.
        if (datatype is BasicDatatype && datatype == BasicDatatype.Clob && "OID".equals(sqlType, true) && length != null && length >= Int.MAX_VALUE) {
            return "text"
        }
        // If the default mapping has no type for an array, the element type is looked up in
        // ARRAY_TYPES with isSame; when nothing matches, the result is null.
        if (sqlType == null && datatype is ArrayDatatype) {
            val arrayTargetType = datatype.targetType
            return ARRAY_TYPES.entries.firstOrNull { arrayTargetType.isSame(it.key) }?.value
        }
        return sqlType
    }

    override fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean {
        val datatype = column.type
        val table = column.table
        val isJdbc = table?.entityType == DomainEntityType.JDBC

        // Both names are lowercased so that every comparison below ignores case.
        var columnDbType = dbType.lowercase()
        var attributeType = attrMappedSqlType.lowercase()

        // For a Boolean stored as bit(n) with n > 1, the length is appended, giving for example
        // "bit(8)", so the convertibility check sees a multi-bit column.
        if (datatype == BasicDatatype.Boolean) {
            if ("bit" == columnDbType && oldLength > 1) {
                columnDbType = "$columnDbType($oldLength)"
            }
        }

        // For non-JDBC entities, switching between varchar and text counts as a change. On the
        // column side this means varchar, character varying, or any type name that "text" ends
        // with, such as text itself.
        if (!isJdbc) {
            if ("text".endsWith(columnDbType) && "varchar" == attributeType) {
                return true
            }
            if (("varchar" == columnDbType || "character varying" == columnDbType) && "text" == attributeType) {
                return true
            }
        }

        // A char or bpchar column (or the name "charter") longer than one character is not
        // reported as changed against a varchar attribute.
        if (listOf("char", "bpchar", "charter").contains(columnDbType) && "varchar" == attributeType && oldLength > 1) {
            return false
        }

        // When both types are arrays, only the element types are compared; for example "text[]"
        // and "varchar[]" become "text" and "varchar". The endsWith check guarantees "[]" is
        // present, so the !! holds.
        if (attributeType.endsWith("[]") && columnDbType.endsWith("[]")) {
            attributeType = StringUtil.substringBefore(attributeType, "[]")!!
            columnDbType = StringUtil.substringBefore(columnDbType, "[]")!!
        }

        // Any other pair counts as changed only when isConvertibleType rejects it.
        return !isConvertibleType(attributeType, columnDbType)
    }

    override fun lengthChanged(attrSqlType: String, dbSqlType: String, attrColumnSize: Int?, dbColumnSize: Int?): Boolean {
        val lengthChanged: Boolean = super.lengthChanged(attrSqlType, dbSqlType, attrColumnSize, dbColumnSize)
        // A length difference between a clob attribute type and a text column is ignored; any
        // other result from the default check is kept.
        return if (lengthChanged && LiquibaseTypes.isClobType(attrSqlType) && "text".equals(dbSqlType, true)) false else lengthChanged
    }

    /**
     * Maps an array's element type to a PostgreSQL array column type; in this class it is read
     * only by the array fallback in getSqlTypeFor.
     */
    private val ARRAY_TYPES: Map<BasicDatatype, String> = mapOf(
            BasicDatatype.Boolean to "boolean[]",
            BasicDatatype.Date to "date[]",
            BasicDatatype.BigDecimal to "decimal[]",
            BasicDatatype.Double to "float8[]",
            BasicDatatype.Integer to "integer[]",
            BasicDatatype.Long to "bigint[]",
            BasicDatatype.String to "text[]",
            BasicDatatype.UUID to "uuid[]",
    )
}
