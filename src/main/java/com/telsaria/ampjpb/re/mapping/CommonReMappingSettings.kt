/*
 * Supplies the type tables used when reverse-engineering columns for the database type given to
 * ReMappingSettings with the project. mappingTypes turns canonical SQL type names into
 * BasicDatatype values, and sqlSynonymTypes lists other spellings for those canonical names.
 * temporalTypeMappings groups type names by TemporalType, and dbDialect returns the shared
 * CommonSqlDbDialect instance. Each getter builds a fresh map on every read, and none of them
 * depends on the project.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.CommonSqlDbDialect
import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project

class CommonReMappingSettings(
    project: Project,
    dbType: DbType,
) : ReMappingSettings(
    project,
    dbType
) {
    /**
     * Keys are lowercase canonical names, and every key used in sqlSynonymTypes below also appears
     * here. Serial types map like their plain integer counterparts, so bigserial gives Long just
     * as bigint does.
     */
    override val mappingTypes: Map<String, BasicDatatype>
        get() = mapOf(
            "bigint" to BasicDatatype.Long,
            "bigserial" to BasicDatatype.Long,
            "boolean" to BasicDatatype.Boolean,
            "bytea" to BasicDatatype.PByteArray,
            "varchar" to BasicDatatype.String,
            "char" to BasicDatatype.String,
            "date" to BasicDatatype.LocalDate,
            "double" to BasicDatatype.Double,
            "integer" to BasicDatatype.Integer,
            "money" to BasicDatatype.BigDecimal,
            "numeric" to BasicDatatype.BigDecimal,
            "real" to BasicDatatype.Float,
            "smallint" to BasicDatatype.Short,
            "smallserial" to BasicDatatype.Short,
            "serial" to BasicDatatype.Integer,
            "text" to BasicDatatype.String,
            "time" to BasicDatatype.LocalTime,
            "time with time zone" to BasicDatatype.OffsetTime,
            "timestamp" to BasicDatatype.Instant,
            "timestamp with time zone" to BasicDatatype.OffsetDateTime,
            "uuid" to BasicDatatype.UUID
        )

    /**
     * Maps each canonical name to its alternative spellings; double gathers three of them,
     * including plain float, and bytea collects the binary forms.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "bigint" to listOf("int8"),
            "bigserial" to listOf("serial8"),
            "boolean" to listOf("bool"),
            "varchar" to listOf("character varying"),
            "char" to listOf("character"),
            "double" to listOf("double precision", "float8", "float"),
            "integer" to listOf("int", "int4"),
            "numeric" to listOf("decimal"),
            "real" to listOf("float4"),
            "smallint" to listOf("int2"),
            "smallserial" to listOf("serial2"),
            "serial" to listOf("serial4"),
            "time with time zone" to listOf("timetz"),
            "timestamp with time zone" to listOf("timestamptz"),
            "bytea" to listOf("binary", "binary varying", "longvarbinary")
        )

    override val dbDialect: DbDialect
        get() = CommonSqlDbDialect.INSTANCE

    /**
     * Lists both the long names and the short aliases timetz and timestamptz, so each temporal
     * kind is matched under either spelling.
     */
    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIME to arrayOf("time", "time with time zone", "timetz"),
            TemporalType.TIMESTAMP to arrayOf("timestamp", "timestamp with time zone", "timestamptz")
        )
}
