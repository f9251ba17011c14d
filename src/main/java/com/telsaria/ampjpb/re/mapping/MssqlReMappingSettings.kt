/*
 * Describes how SQL Server column types become Java attribute types during reverse engineering.
 * mappingTypes pairs canonical names with BasicDatatype values, and sqlSynonymTypes adds
 * alternative spellings, including identity forms. On top of the inherited rules, the class widens
 * what counts as a LOB string and gives tinyint special treatment in useColumnDefinition and
 * lengthUnlessTypes. The xml entry follows the project's Hibernate version, which is read again
 * each time the mappingTypes getter builds its map. sqlTypeToJdbcTypeCode, by contrast, is built
 * once per instance.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.backend.ed.ddl.MssqlDbDialect
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.MssqlType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import liquibase.structure.core.DataType

class MssqlReMappingSettings(
    project: Project,
    dbType: MssqlType
) : ReMappingSettings(
    project,
    dbType
) {

    override val mappingTypes: Map<String, BasicDatatype>
        get() = buildMap {
            val isHibernate6Project = HProjectUtils.isHibernate6Project(project)
            put("bigint", BasicDatatype.Long)
            put("decimal", BasicDatatype.BigDecimal)
            put("bit", BasicDatatype.Boolean)
            put("int", BasicDatatype.Integer)
            put("smallint", BasicDatatype.Short)
            // tinyint maps to Short, the same as smallint; it is also the type singled out in
            // useColumnDefinition and lengthUnlessTypes below.
            put("tinyint", BasicDatatype.Short)
            put("money", BasicDatatype.BigDecimal)
            put("smallmoney", BasicDatatype.BigDecimal)
            put("float", BasicDatatype.Double)
            put("real", BasicDatatype.Float)
            put("date", BasicDatatype.LocalDate)
            put("datetime2", BasicDatatype.Instant)
            put("datetime", BasicDatatype.Instant)
            put("smalldatetime", BasicDatatype.Instant)
            put("datetimeoffset", BasicDatatype.OffsetDateTime)
            put("time", BasicDatatype.LocalTime)
            // char(1) is a separate key from char, so single-character columns map to Character
            // rather than String.
            put("char(1)", BasicDatatype.Character)
            put("char", BasicDatatype.String)
            put("varchar", BasicDatatype.String)
            put("text", BasicDatatype.String)
            put("nchar", BasicDatatype.String)
            put("nvarchar", BasicDatatype.String)
            put("ntext", BasicDatatype.String)
            put("binary", BasicDatatype.PByteArray)
            put("varbinary", BasicDatatype.PByteArray)
            put("image", BasicDatatype.PByteArray)
            put("uniqueidentifier", BasicDatatype.UUID)
            // Hibernate 6 projects get HibernateTypes.mapStringToObject for xml, while other
            // projects get String.
            put("xml", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
        }

    override val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = mapOf(
        "xml" to HibernateSqlType.SQLXML
    )

    /**
     * Identity variants, such as bigint identity and int identity, are gathered under their base
     * types, and rowversion is listed under timestamp.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "bigint" to listOf("long", "long identity", "bigint identity"),
            "int" to listOf("integer", "int identity", "integer identity"),
            "char" to listOf("character"),
            "nchar" to listOf("ncharacter"),
            "varchar" to listOf("character varying"),
            "nvarchar" to listOf("ncharacter varying"),
            "varbinary" to listOf("binary varying"),
            "decimal" to listOf("numeric", "dec"),
            "float" to listOf("double precision", "double"),
            "timestamp" to listOf("rowversion")
        )

    /**
     * Widens the inherited LOB check so that a column size of exactly -1, or a type name of text
     * or ntext in any letter case, also counts. For example, nvarchar with size -1 is a LOB
     * string, while nvarchar with size 4000 counts only if the inherited check says so.
     */
    override fun isLobStringType(dataType: DataType): Boolean {
        val length = dataType.columnSize
        return super.isLobStringType(dataType)
                || (length != null && length == -1)
                || dataType.typeName.lowercase() in arrayOf("text", "ntext")
    }

    override val dbDialect: DbDialect
        get() = MssqlDbDialect.INSTANCE

    /**
     * TIMESTAMP covers all four datetime types, including datetimeoffset, and TIME covers only
     * time.
     */
    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIME to arrayOf("time"),
            TemporalType.TIMESTAMP to arrayOf("datetime", "datetime2", "smalldatetime", "datetimeoffset")
        )

    override fun useColumnDefinition(sqlType: String): Boolean {
        // Adds tinyint, compared case-insensitively, to whatever the inherited check accepts.
        return super.useColumnDefinition(sqlType) || sqlType.equals("tinyint", ignoreCase = true)
    }

    /**
     * Only tinyint is listed, and the array is rebuilt on each read.
     */
    override val lengthUnlessTypes: Array<String>
        get() = arrayOf("tinyint")
}
