/*
 * Describes how Db2 column types become Java attribute types during reverse engineering.
 * mappingTypes and sqlSynonymTypes give canonical names and their alternatives,
 * sqlTypeToJdbcTypeCode marks xml as SQLXML, and temporalTypeMappings groups date and time names.
 * getJavaType asks the inherited lookup first. Only when that returns null does it retry
 * parameterised TIMESTAMP names with the precision removed. The xml entry depends on whether the
 * project uses Hibernate 6, and this is checked again on every read of mappingTypes.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.Db2DbDialect
import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute.TemporalType
import com.telsaria.ampjpb.model.dbtype.Db2Type
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import liquibase.structure.core.Column

class Db2TypeReMappingSettings(
    project: Project,
    dbType: Db2Type
) : ReMappingSettings(
    project,
    dbType
) {
    override val mappingTypes: Map<String, BasicDatatype>
        get() = buildMap {
            val isHibernate6Project = HProjectUtils.isHibernate6Project(project)
            put("smallint", BasicDatatype.Short)
            put("integer", BasicDatatype.Integer)
            put("bigint", BasicDatatype.Long)

            put("numeric", BasicDatatype.BigDecimal) //exact numeric with an integer precision and scale
            put("real", BasicDatatype.Float)              //single-precision floating point
            put("double", BasicDatatype.Double)        //double-precision floating point

            put("CHAR", BasicDatatype.String)
            put("varchar", BasicDatatype.String)
            put("BINARY", BasicDatatype.PByteArray)
            put("VARBINARY", BasicDatatype.PByteArray)
            put("GRAPHIC", BasicDatatype.String)
            put("VARGRAPHIC", BasicDatatype.String)
            put("CLOB", BasicDatatype.String)          //character large object string type
            put("BLOB", BasicDatatype.PByteArray)     //binary large object string type
            put("ROWID", BasicDatatype.String)         //row identificator

            put("date", BasicDatatype.LocalDate)           //year, month and date values
            put("time", BasicDatatype.LocalTime)           //hour, minute, and second values
            put("timestamp", BasicDatatype.Instant) //year, month,date, hour, minute, second and fractionalseconds
            put("timestamp with time zone", BasicDatatype.OffsetDateTime)

            // Hibernate 6 projects get HibernateTypes.mapStringToObject for xml, while other
            // projects get a plain String attribute.
            put("xml", if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String)
        }

    /**
     * Unlike the getters, this map is built once, when the object is constructed.
     */
    override val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = mapOf(
        "xml" to HibernateSqlType.SQLXML
    )

    /**
     * The FOR BIT DATA forms of VARCHAR and CHAR, written with and without empty parentheses, are
     * listed as synonyms of the character types.
     */
    override val sqlSynonymTypes: Map<String, Collection<String>>
        get() = mapOf(
            "varchar" to listOf("nvarchar", "VARCHAR () FOR BIT DATA", "VARCHAR FOR BIT DATA"),
            "CHAR" to listOf("CHARACTER", "CHAR () FOR BIT DATA", "CHAR FOR BIT DATA"),
            "CLOB" to listOf("DBCLOB"),
            "INTEGER" to listOf("INT"),
            "NUMERIC" to listOf("DECIMAL", "DECFLOAT"),
            "timestamp" to listOf("timestamp without time zone")
        )

    override val dbDialect: DbDialect
        get() = Db2DbDialect.INSTANCE

    override val temporalTypeMappings
        get() = mapOf(
            TemporalType.DATE to arrayOf("date"),
            TemporalType.TIME to arrayOf("time", "time with time zone", "timetz"),
            TemporalType.TIMESTAMP to arrayOf("timestamp", "timestamp with time zone", "timestamptz")
        )

    override fun getJavaType(column: Column): BasicDatatype? {
        val translate = super.getJavaType(column)
        if (translate != null) {
            return translate
        }

        val dataType = column.type
        // typeName is asserted non-null, so a column without a type name throws a
        // NullPointerException here.
        val sqlType = dataType.typeName!!
        // Removes the parenthesised part and keeps the rest. TIMESTAMP(6) WITH TIME ZONE becomes
        // TIMESTAMP WITH TIME ZONE, and TIMESTAMP(12) becomes TIMESTAMP, before the lookup runs
        // again.
        if (sqlType.startsWith("TIMESTAMP(")) {
            return findMappingType(sqlType.substringBefore('(') + sqlType.substringAfter(')'))
        }

        // Any other name that the inherited lookup could not resolve stays unmapped.
        return null
    }
}
