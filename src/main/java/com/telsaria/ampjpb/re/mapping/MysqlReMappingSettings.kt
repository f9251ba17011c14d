/*
 * Supplies the MySQL and MariaDB tables for reverse engineering: column type names to Java
 * datatypes, synonym names folded into canonical ones, a JDBC type code for json, temporal type
 * groups and the dialect. The type map is rebuilt on each access, so the Hibernate 6 check is made
 * anew and decides how json maps.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.backend.ed.ddl.MysqlDbDialect
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import liquibase.structure.core.DataType

/**
 * MySQL and MariaDB reverse-engineering settings.
 */
class MysqlReMappingSettings(
    project: Project,
    dbType: DbType
) : ReMappingSettings(
    project,
    dbType
) {

    override val mappingTypes: Map<String, BasicDatatype>
        get() = buildMap {
            // Checked once per build, before any entry is added.
            val isHibernate6Project = HProjectUtils.isHibernate6Project(project)
            put("bigint", BasicDatatype.Long)
            put("int", BasicDatatype.Integer)
            put("mediumint", BasicDatatype.Integer)
            put("smallint", BasicDatatype.Short)
            // tinyint(1) and bit(1) hold flags; the length-qualified names are looked up first.
            put("tinyint(1)", BasicDatatype.Boolean)
            put("bit(1)", BasicDatatype.Boolean)
            put("tinyint", BasicDatatype.Short)
            // Plain bit maps to a byte array; only the exact key bit(1) is a flag.
            put("bit", BasicDatatype.PByteArray)
            put("decimal", BasicDatatype.BigDecimal)
            put("double", BasicDatatype.Double)
            put("float", BasicDatatype.Float)
            put("date", BasicDatatype.LocalDate)
            // Both datetime and timestamp give Instant, and both sit under TIMESTAMP in
            // temporalTypeMappings.
            put("datetime", BasicDatatype.Instant)
            put("timestamp", BasicDatatype.Instant)
            put("time", BasicDatatype.LocalTime)
            put("year", BasicDatatype.Short)
            // The exact key char(1) gives Character; plain char gives String.
            put("char(1)", BasicDatatype.Character)
            put("char", BasicDatatype.String)
            put("varchar", BasicDatatype.String)
            put("tinytext", BasicDatatype.String)
            put("text", BasicDatatype.String)
            put("mediumtext", BasicDatatype.String)
            put("longtext", BasicDatatype.String)
            // Enum and set columns are read as plain strings, not as Java enums or collections.
            put("enum", BasicDatatype.String)
            put("set", BasicDatatype.String)
            put("binary", BasicDatatype.PByteArray)
            put("varbinary", BasicDatatype.PByteArray)
            put("tinyblob", BasicDatatype.PByteArray)
            put("blob", BasicDatatype.PByteArray)
            put("mediumblob", BasicDatatype.PByteArray)
            put("longblob", BasicDatatype.PByteArray)
            // On Hibernate 6, json maps to a Hibernate type paired with JSON in sqlTypeToJdbcTypeCode.
            put("json", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
        }

    /**
     * json is the only SQL type given an explicit JDBC type code here.
     */
    override val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = mapOf(
        "json" to HibernateSqlType.JSON
    )

    /**
     * Each key lists names treated as that canonical type; unsigned integers land one size up,
     * e.g. int unsigned, reaching 4294967295, goes under bigint and so maps to Long.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "bigint" to listOf("bigint unsigned", "int unsigned"),
            "int" to listOf("integer", "mediumint unsigned", "smallint unsigned"),
            "decimal" to listOf("numeric", "dec", "fixed"),
            "double" to listOf("double precision", "real"),
            "boolean" to listOf("bool"),
            "varchar" to listOf("character varying"),
            "char" to listOf("character"),
            "smallint" to listOf("tinyint unsigned")
        )

    /** Text types beyond varchar are LOBs. */
    override fun isLobStringType(dataType: DataType): Boolean =
        super.isLobStringType(dataType) || dataType.typeName.lowercase() in arrayOf("text", "mediumtext", "longtext")

    override val dbDialect: DbDialect
        get() = MysqlDbDialect.INSTANCE

    /**
     * TIMESTAMP covers both datetime and timestamp, matching their shared Instant mapping.
     */
    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIME to arrayOf("time"),
            TemporalType.TIMESTAMP to arrayOf("datetime", "timestamp")
        )
}
