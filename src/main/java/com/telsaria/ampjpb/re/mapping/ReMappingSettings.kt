/*
 * Maps database column types read through Liquibase to Java basic datatypes for reverse
 * engineering, per database type. Subclasses supply the built-in SQL-to-Java table, synonym
 * groups, temporal mappings, JDBC type codes and dialect. User mappings stored in the project's
 * reverse engineering state are merged ahead of the built-ins, so user entries win on a
 * case-insensitive name clash. Every lookup expands the SQL name through getSqlTypeSynonyms and
 * tries the synonyms in order. getInstance delegates to ReMappingSettingsCache.
 */
package com.telsaria.ampjpb.re.mapping

import com.telsaria.ampjpb.backend.ed.ddl.DbDialect
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.config.ReverseEngineeringConfig
import com.telsaria.ampjpb.config.ReverseEngineeringState
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rd.util.first
import java.util.Locale
import liquibase.structure.core.Column
import liquibase.structure.core.DataType

abstract class ReMappingSettings(
        val project: Project,
        val dbType: DbType
) {
    private val reverseEngineeringState: ReverseEngineeringState = ReverseEngineeringConfig.getInstance(project).state
    /**
     * Evaluated once at construction; it gates getJdbcTypeCodeIfNeed.
     */
    private val isHibernate6 = HProjectUtils.isHibernate6Project(project)

    open val maxDecimalPrecision = Int.MAX_VALUE
    abstract val mappingTypes: Map<String /*sqlType*/, BasicDatatype>
    abstract val sqlSynonymTypes: Map<String /*sqlType*/, Collection<String>>
    open val sqlTypeToJdbcTypeCode: Map<String /*sqlType*/, HibernateSqlType> = emptyMap()

    abstract val dbDialect: DbDialect
    abstract val temporalTypeMappings: Map<EntityAttribute.TemporalType, Array<String>>

    /**
     * Type names whose length suffix processDbType strips, e.g. an entry "text" turns "text(100)"
     * into "text".
     */
    protected open val lengthUnlessTypes = emptyArray<String>()

    /**
     * Builds a fresh set on each call. It holds user entries that have both javaClass and sqlType
     * first, then built-ins whose SQL name no user entry already uses, ignoring case. Insertion
     * order is kept, so the first-match lookups in findMappingType prefer user entries.
     */
    private fun getAllMappingTypes(): Set<MappingTypeInfo> {
        val result = mutableSetOf<MappingTypeInfo>()
        // Inside run, mappingTypes means the matched database info's list. User entries are
        // matched by the id of the main type, not by dbType itself.
        reverseEngineeringState.databaseInfos.firstOrNull { it.dbmsId.equals(DbType.getMainType(dbType).id) }?.run {
            mappingTypes?.forEach {
                with(it) {
                    if (javaClass != null && sqlType != null) {
                        val type = BasicDatatype.getInstance(javaClass!!)
                        result.add(MappingTypeInfo(
                                sqlType = sqlType!!,
                                type = type,
                                useColumnDef = useColumnDefinition ?: false
                        ))
                    }
                }
            }
        }
        // Outside run, mappingTypes is this class's built-in map.
        mappingTypes.forEach { (sqlType, type) ->
            if (result.none { it.sqlType.equals(sqlType, ignoreCase = true) }) {
                result.add(MappingTypeInfo(sqlType, type))
            }
        }
        return result
    }

    /**
     * Get all compatible SQL mapping types with JAVA (the same types can be parameterized with precision and so on)
     */
    fun getAllCompatibleMappingTypes(): Map<Collection<String>, MutableSet<BasicDatatype>> {
        // Groups Java types by synonym collection. An SQL type joins the first group whose key
        // contains it; otherwise a new group keyed by its synonyms is added. The LinkedHashMap
        // keeps groups in the order user entries and then built-ins created them.
        val result: MutableMap<Collection<String>, MutableSet<BasicDatatype>> = LinkedHashMap()
        reverseEngineeringState.databaseInfos.firstOrNull { it.dbmsId.equals(DbType.getMainType(dbType).id) }?.run {
            mappingTypes?.forEach {
                with(it) {
                    if (javaClass != null && sqlType != null) {
                        if (result.any { pair -> pair.key.contains(sqlType) }) {
                            val pair = result.filter { pair -> pair.key.contains(sqlType) }
                            pair.first().value.add(BasicDatatype.getInstance(javaClass!!))
                        } else {
                            val sqlTypeSynonyms = getSqlTypeSynonyms(sqlType!!)
                            result[sqlTypeSynonyms] = mutableSetOf(BasicDatatype.getInstance(javaClass!!))
                        }
                    }
                }
            }
        }

        mappingTypes.forEach { (sqlType, type) ->
            val pair = result.filter { pair -> pair.key.contains(sqlType) }
            if (pair.isNotEmpty()) {
                pair.first().value.add(type)
            } else {
                val sqlTypeSynonyms = getSqlTypeSynonyms(sqlType)
                result[sqlTypeSynonyms] = mutableSetOf(type)
            }
        }

        return result
    }

    open fun getMaxVarcharLength(sqlType: String) = Int.MAX_VALUE

    /**
     * The input is kept first and as spelled. For example, with {"int4" -> ["integer", "int"]},
     * "INT" yields [INT, int4, integer, int]. Several matching entries are all merged; exact
     * duplicates collapse in the set.
     */
    open fun getSqlTypeSynonyms(sqlType: String): Collection<String> {
        val synonyms: MutableSet<String> = LinkedHashSet()
        synonyms.add(sqlType)
        sqlSynonymTypes.forEach { (sqlTypeKey, sqlSynonymSet) ->
            if (StringUtil.equalsIgnoreCase(sqlTypeKey, sqlType) || HProjectUtils.containsIgnoreCase(sqlSynonymSet, sqlType)) {
                synonyms.add(sqlTypeKey)
                synonyms.addAll(sqlSynonymSet)
            }
        }
        return synonyms
    }

    open fun isLobStringType(dataType: DataType): Boolean {
        val columnSize = dataType.columnSize
        val sqlType = dataType.typeName
        val maxVarcharLength = getMaxVarcharLength(sqlType)
        // A null, zero or negative size counts as unbounded. With the default Int.MAX_VALUE limit,
        // only such sizes or exactly MAX_VALUE qualify.
        return columnSize == null || columnSize <= 0 || columnSize >= maxVarcharLength
    }

    fun getJdbcTypeCodeIfNeed(type: DataType): HibernateSqlType? {
        // Returns null when a subclass has no table or the project is not Hibernate 6. Otherwise
        // the first synonym with a case-insensitive key match wins.
        if (sqlTypeToJdbcTypeCode.isEmpty() || !isHibernate6) return null
        val sqlType = type.typeName
        val sqlTypeSynonyms = getSqlTypeSynonyms(sqlType)
        sqlTypeSynonyms.forEach { postgresType ->
            sqlTypeToJdbcTypeCode
                    .entries.firstOrNull { (key, _) -> key.equals(postgresType, true) }
                    ?.value
                    ?.let {
                        return it
                    }
        }
        return null
    }

    open fun getJavaType(column: Column): BasicDatatype? {
        val dataType = column.type
        val sqlType = dataType.typeName
        val sqlTypeSynonyms = getSqlTypeSynonyms(sqlType)
        // For each synonym, a non-zero size is tried as "name(size)" before the bare name. For
        // example, char with size 10 tries "char(10)" then "char". The size is passed on either
        // way.
        sqlTypeSynonyms.forEach { synonymType ->
            val precision = dataType.columnSize
            if (precision != null && precision != 0) {
                getJavaType(synonymType + "(" + precision + ")", precision)?.let {
                    return it
                }
            }
            getJavaType(synonymType, precision)?.let {
                return it
            }
        }
        return null
    }

    private fun getJavaType(sqlType: String, precision: Int?): BasicDatatype? {
        val foundMappingType = findMappingType(sqlType) ?: return null
        if (precision != null) {
            // A single-character type with a size above 1 becomes PCharArray, e.g. char(10). A
            // size of 1 or null keeps the found type.
            if (foundMappingType.isSame(BasicDatatype.Character) && precision > 1
                    || foundMappingType.isSame(BasicDatatype.PChar) && precision > 1
            ) {
                return BasicDatatype.PCharArray
            }
        }
        return foundMappingType
    }

    protected fun findMappingTypeWithSynonyms(sqlType: String): BasicDatatype? {
        // Same synonym walk as getJavaType, without the size handling.
        getSqlTypeSynonyms(sqlType).forEach { synonym ->
            findMappingType(synonym)?.let {
                return it
            }
        }
        return null
    }

    protected fun findMappingType(sqlType: String): BasicDatatype? {
        // Rescans the merged list on every call, comparing names ignoring case.
        val mappingType = getAllMappingTypes().firstOrNull { it.sqlType.equals(sqlType, ignoreCase = true) }
        return mappingType?.type
    }

    open fun useColumnDefinition(sqlType: String): Boolean {
        // Unlike findMappingType, this compares case-sensitively and does not expand synonyms.
        val mappingType = getAllMappingTypes().firstOrNull { it.sqlType == sqlType }
        return mappingType?.useColumnDef ?: false
    }

    open fun getWrapQuote(inJavaString: Boolean) =
            if (inJavaString) "\\\"" else "\""

    open fun findTemporalTypeByColumnType(sqlType: String?): EntityAttribute.TemporalType? {
        // A null sqlType matches nothing, because equals with ignoreCase returns false for null.
        // The first temporal type in map iteration order wins.
        temporalTypeMappings.forEach { (temporalType, mappings) ->
            if (mappings.any { it.equals(sqlType, true) }) {
                return temporalType
            }
        }
        return null
    }

    open fun getConverterJavaType(foundTypeModel: CustomTypeModel): String? =
            foundTypeModel.javaTypeFqn

    open fun extractColumnDefinition(dbColumn: Column): String {
        // For a non-nullable column the result reads like "varchar(20) not null".
        val dbType = processDbType(dbColumn)
        if (!dbColumn.isNullable) {
            return "$dbType not null"
        }
        return dbType
    }

    private fun processDbType(dbColumn: Column): String {
        var dbType: String = dbColumn.type.toString()
        // Only the first listed type that prefixes the column string is handled. The text from the
        // start through the first ')' is replaced by the type name as spelled in the column
        // string, so "TEXT(65535)" becomes "TEXT". Without a ')' the string is returned unchanged.
        for (lengthUnlessType in lengthUnlessTypes) {
            if (dbType.startsWith("$lengthUnlessType(", true)) {
                val closeLengthIdx = dbType.indexOf(')')
                if (closeLengthIdx > 0) {
                    val typePart = dbType.substring(0, lengthUnlessType.length)
                    val restPart = if (closeLengthIdx >= dbType.length) "" else dbType.substring(closeLengthIdx + 1)
                    return "$typePart$restPart"
                } else {
                    return dbType
                }
            }
        }
        return dbType
    }

    open fun isNationalizedType(type: DataType): Boolean {
        val nationalTypeMarkers = arrayOf(
                "nchar", "nvarchar", "nvarchar2", "nclob", "ntext",
                "national char", "national varchar", "national text" //text spelling
        )
        // Matches the whole lowercased type name. A null name yields false.
        return nationalTypeMarkers.contains(type.typeName?.lowercase(Locale.ROOT))
    }

    /**
     * Has no equals, so set membership is by identity. Duplicate SQL names are kept out explicitly
     * in getAllMappingTypes.
     */
    private class MappingTypeInfo(
            val sqlType: String,
            val type: BasicDatatype,
            val useColumnDef: Boolean = false
    )

    companion object {
        fun getInstance(project: Project, dbType: DbType): ReMappingSettings =
                ReMappingSettingsCache.getInstance(project).get(dbType)
    }
}
