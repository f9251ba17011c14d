/*
 * Builds a per-project catalogue of Datatypes.BasicDatatype entries for Java time, Jackson and
 * hibernate type classes, each named by its fully-qualified name. Every property is created once,
 * when the platform instantiates the service, by passing its name through createBasicDatatype.
 * That helper swaps the default base package for the package HProjectUtils reports for the
 * project, so the same property names resolve to the project's own package. Callers get the single
 * instance through getInstance and read the properties directly.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampjpb.ed.HibernateCustomTypeServiceImpl
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Project-level service: the platform keeps one instance per Project, and getInstance returns it.
 */
@Service(Service.Level.PROJECT)
class VladmihalceaHibernateTypes(val project: Project) {

    /**
     * The first entry of HibernateCustomTypeServiceImpl.BASE_PACKAGES is both the fallback and the
     * prefix that createBasicDatatype looks for.
     */
    private val defaultPackage = HibernateCustomTypeServiceImpl.BASE_PACKAGES[0]
    /**
     * Read once at construction; when HProjectUtils returns null, the default is used and no
     * rewriting happens. A later change to the project's setting is not seen by this instance.
     */
    private val basePackage = HProjectUtils.getVladMihalceaHibernateTypesBasePackage(project) ?: defaultPackage

    /**
     * Both package fields must stay declared above these properties, because Kotlin runs
     * initializers in declaration order and createBasicDatatype reads those fields.
     */
    val postgreSQLTSVectorType = createBasicDatatype("com.vladmihalcea.hibernate.type.search.PostgreSQLTSVectorType")
    val year = createBasicDatatype("java.time.Year")
    @JvmField val ZoneId = createBasicDatatype("java.time.ZoneId")
    val month = createBasicDatatype("java.time.Month")
    val jsonNode = createBasicDatatype("com.fasterxml.jackson.databind.JsonNode")
    val jsonNodeTools = createBasicDatatype("tools.jackson.databind.JsonNode")
    val yearMonth = createBasicDatatype("java.time.YearMonth")
    val yearMonthIntegerType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.YearMonthIntegerType")
    val yearMonthTimestampType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.YearMonthTimestampType")
    val yearMonthEpochType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.YearMonthEpochType")
    val monthDay = createBasicDatatype("java.time.MonthDay")
    val monthDayIntegerType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.MonthDayIntegerType")
    val jsonBlobType = createBasicDatatype("com.vladmihalcea.hibernate.type.json.JsonBlobType")
    @JvmField val JsonStringType = createBasicDatatype("com.vladmihalcea.hibernate.type.json.JsonStringType")
    val jsonNodeStringType = createBasicDatatype("com.vladmihalcea.hibernate.type.json.JsonNodeStringType")
    val jsonNodeBinaryType = createBasicDatatype("com.vladmihalcea.hibernate.type.json.JsonNodeBinaryType")
    val jsonBinaryType = createBasicDatatype("com.vladmihalcea.hibernate.type.json.JsonBinaryType")
    val postgreSQLInetType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.PostgreSQLInetType")
    val inet = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.Inet")
    val postgreSQLIntervalType = createBasicDatatype("com.vladmihalcea.hibernate.type.interval.PostgreSQLIntervalType")
    val range = createBasicDatatype("com.vladmihalcea.hibernate.type.range.Range")
    val booleanArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.BooleanArrayType")
    val dateArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.DateArrayType")
    val decimalArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.DecimalArrayType")
    val doubleArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.DoubleArrayType")
    val intArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.IntArrayType")
    val longArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.LongArrayType")
    val stringArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.StringArrayType")
    val uUIDArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.UUIDArrayType")
    val timestampArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.TimestampArrayType")
    val listArrayType = createBasicDatatype("com.vladmihalcea.hibernate.type.array.ListArrayType")
    val postgreSQLCITextType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.PostgreSQLCITextType")
    val postgreSQLHStoreType = createBasicDatatype("com.vladmihalcea.hibernate.type.basic.PostgreSQLHStoreType")
    val postgreSQLPeriodType = createBasicDatatype("com.vladmihalcea.hibernate.type.interval.PostgreSQLPeriodType")
    val postgreSQLRangeType = createBasicDatatype("com.vladmihalcea.hibernate.type.range.PostgreSQLRangeType")
    val postgreSQLGuavaRangeType = createBasicDatatype("com.vladmihalcea.hibernate.type.range.PostgreSQLGuavaRangeType")
    val oracleIntervalDayToSecondType = createBasicDatatype("com.vladmihalcea.hibernate.type.interval.OracleIntervalDayToSecondType")

    // Rewrites names under the default package to the package configured for the project.
    private fun createBasicDatatype(fqn: String): Datatypes.BasicDatatype {
        // Example: with default package D and configured package B, "D.json.JsonBlobType" becomes
        // "B.json.JsonBlobType". A name such as "java.time.Year" that doesn't start with D is kept
        // as it is.
        val resultFqn = if (fqn.startsWith(defaultPackage) && basePackage != defaultPackage) {
            // String.replace substitutes every occurrence of the default package in the name, not
            // only the leading one.
            fqn.replace(defaultPackage, basePackage)
        } else {
            fqn
        }
        return Datatypes.BasicDatatype.createUnsafe(resultFqn)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): VladmihalceaHibernateTypes {
            // Thanks to @JvmStatic, Java callers can write
            // VladmihalceaHibernateTypes.getInstance(project) without going through Companion.
            return project.getService(VladmihalceaHibernateTypes::class.java)
        }
    }
}
