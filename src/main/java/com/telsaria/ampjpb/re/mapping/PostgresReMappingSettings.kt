/*
 * Overrides the ReMappingSettings members with PostgreSQL values: lower-case column type names to
 * basic Java types, the aliases PostgreSQL prints for those names, the temporal kinds and the
 * dialect. It also supplies JDBC type codes for json, jsonb and xml. The type table depends on the
 * project: it asks HProjectUtils whether the project uses Hibernate 6, and the answer decides what
 * the json, jsonb and xml entries map to.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.backend.ed.ddl.PostgresDbDialect
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.PostgresType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project

/**
 * PostgreSQL reverse-engineering settings.
 */
class PostgresReMappingSettings(
    project: Project,
    dbType: PostgresType
) : ReMappingSettings(
    project,
    dbType
) {

    /**
     * Rebuilt on every read, so the Hibernate 6 check reflects the project at the moment the map
     * is read.
     */
    override val mappingTypes: Map<String, BasicDatatype>
        get() = buildMap {
            // Evaluated once per build and used only by the last three entries.
            val isHibernate6Project = HProjectUtils.isHibernate6Project(project)
            put("bigint", BasicDatatype.Long)
            // Each serial type maps like the integer of its width: bigserial to Long, serial to
            // Integer and smallserial to Short.
            put("bigserial", BasicDatatype.Long)
            put("boolean", BasicDatatype.Boolean)
            put("bytea", BasicDatatype.PByteArray)
            // A one-character char column becomes Character; the length-qualified name is looked up first.
            put("char(1)", BasicDatatype.Character)
            put("char", BasicDatatype.String)
            put("varchar", BasicDatatype.String)
            put("text", BasicDatatype.String)
            put("date", BasicDatatype.LocalDate)
            // double is the key that float8, float and "double precision" are listed under in
            // sqlSynonymTypes.
            put("double", BasicDatatype.Double)
            put("integer", BasicDatatype.Integer)
            // money maps to BigDecimal, the same as numeric.
            put("money", BasicDatatype.BigDecimal)
            put("numeric", BasicDatatype.BigDecimal)
            // real is the only Float; its alias float4 is listed in sqlSynonymTypes.
            put("real", BasicDatatype.Float)
            put("smallint", BasicDatatype.Short)
            put("smallserial", BasicDatatype.Short)
            put("serial", BasicDatatype.Integer)
            put("time", BasicDatatype.LocalTime)
            put("time with time zone", BasicDatatype.OffsetTime)
            // timestamp without a zone becomes Instant, while the zoned form becomes
            // OffsetDateTime. The aliases timestamptz and "timestamp without time zone" are listed
            // under these keys.
            put("timestamp", BasicDatatype.Instant)
            put("timestamp with time zone", BasicDatatype.OffsetDateTime)
            put("uuid", BasicDatatype.UUID)
            // On Hibernate 6, json, jsonb and xml map to a Hibernate type paired with their JDBC type
            // code in sqlTypeToJdbcTypeCode. Otherwise they are Strings.
            put("json", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
            put("jsonb", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
            put("xml", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
        }

    /**
     * Unlike the other tables, this is a stored property built once per instance. It holds these
     * codes whatever the Hibernate version, while mappingTypes pairs the three names with a
     * Hibernate type only on Hibernate 6.
     */
    override val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = mapOf(
        "json" to HibernateSqlType.JSON,
        "jsonb" to HibernateSqlType.JSON,
        "xml" to HibernateSqlType.SQLXML
    )

    /**
     * Keys are names used in mappingTypes. Note that float is listed as an alias of double, not of
     * real, and bpchar as an alias of char.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "bigint" to listOf("int8"),
            "bigserial" to listOf("serial8"),
            "boolean" to listOf("bool"),
            "varchar" to listOf("character varying"),
            "char" to listOf("character", "bpchar"),
            "double" to listOf("double precision", "float8", "float"),
            "integer" to listOf("int", "int4"),
            "numeric" to listOf("decimal"),
            "real" to listOf("float4"),
            "smallint" to listOf("int2"),
            "smallserial" to listOf("serial2"),
            "serial" to listOf("serial4"),
            "time with time zone" to listOf("timetz"),
            "timestamp with time zone" to listOf("timestamptz"),
            "timestamp" to listOf("timestamp without time zone"),
            "time" to listOf("time without time zone")
        )

    override val dbDialect: DbDialect
        get() = PostgresDbDialect.INSTANCE

    /**
     * TIME lists both timetz and its long form, and TIMESTAMP lists timestamptz, so the short and
     * long spellings both count as temporal.
     */
    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIME to arrayOf("time", "time with time zone", "timetz"),
            TemporalType.TIMESTAMP to arrayOf("timestamp", "timestamp with time zone", "timestamptz")
        )
}
