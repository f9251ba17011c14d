/*
 * Overrides the ReMappingSettings members with Oracle values: a table from lower-case column type
 * names to basic Java types, other names that stand for those same types, the extra LOB string
 * names, the temporal kinds, the dialect and the NUMBER precision limit. Every table except the
 * precision is a getter, so each read builds a new map.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.backend.ed.ddl.OracleDbDialect
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.intellij.openapi.project.Project
import liquibase.structure.core.DataType

/**
 * Oracle reverse-engineering settings.
 */
class OracleReMappingSettings(
    project: Project,
    dbType: OracleType
) : ReMappingSettings(
    project,
    dbType
) {

    /** Oracle's NUMBER holds at most 38 digits. */
    override val maxDecimalPrecision = 38

    /**
     * Built anew by buildMap on every read. char(1) is a key of its own, separate from char, so a
     * one-character column can become Character while other char columns stay String.
     */
    override val mappingTypes: Map<String, BasicDatatype>
        get() = buildMap {
            put("number", BasicDatatype.BigDecimal)
            put("integer", BasicDatatype.Integer)
            // Plain float maps to Double, the same as binary_double; binary_float is the only
            // Float.
            put("float", BasicDatatype.Double)
            put("binary_float", BasicDatatype.Float)
            put("binary_double", BasicDatatype.Double)
            put("char(1)", BasicDatatype.Character)
            put("char", BasicDatatype.String)
            put("nchar", BasicDatatype.String)
            put("varchar2", BasicDatatype.String)
            put("nvarchar2", BasicDatatype.String)
            put("clob", BasicDatatype.String)
            put("nclob", BasicDatatype.String)
            put("long", BasicDatatype.String)
            // Oracle date maps to LocalDate here, and it is also the only DATE entry in
            // temporalTypeMappings.
            put("date", BasicDatatype.LocalDate)
            put("timestamp", BasicDatatype.Instant)
            put("timestamp with time zone", BasicDatatype.OffsetDateTime)
            // The local-time-zone variant maps to Instant like plain timestamp; only "timestamp
            // with time zone" keeps its offset as OffsetDateTime.
            put("timestamp with local time zone", BasicDatatype.Instant)
            put("raw", BasicDatatype.PByteArray)
            put("long raw", BasicDatatype.PByteArray)
            put("blob", BasicDatatype.PByteArray)
        }

    /**
     * Each key is a key of mappingTypes, and its list holds other spellings of that type. For
     * example, decimal and dec name the same type as number.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "number" to listOf("numeric", "decimal", "dec"),
            "integer" to listOf("int", "smallint"),
            "float" to listOf("double precision", "real"),
            "varchar2" to listOf("varchar", "character varying"),
            "char" to listOf("character")
        )

    /** CLOB and NCLOB columns are LOBs. */
    override fun isLobStringType(dataType: DataType): Boolean =
        super.isLobStringType(dataType) || dataType.typeName.lowercase() in arrayOf("clob", "nclob", "long")

    override val dbDialect: DbDialect
        get() = OracleDbDialect.INSTANCE

    /**
     * No TIME entry exists for Oracle. All three timestamp names are TIMESTAMP here, although
     * mappingTypes sends them to Instant or OffsetDateTime.
     */
    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIMESTAMP to arrayOf("timestamp", "timestamp with time zone", "timestamp with local time zone")
        )
}
