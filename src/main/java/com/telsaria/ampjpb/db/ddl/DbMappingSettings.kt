/*
 * Defines per-database rules for mapping Java attribute types to SQL column types, and for
 * deciding whether an attribute's type, length, precision or scale differs from an existing
 * column. The interface gives shared default behaviour, while each implementation supplies the
 * synonym, mapping and default-value tables and its own precision and type comparison. getInstance
 * picks the implementation for a DbType and caches it per project. createSynonymMap widens a
 * dialect's default synonym table with type names known to the Liquibase data type manager.
 */
package com.telsaria.ampjpb.db.ddl

import com.telsaria.ampintellij.CacheKeyStore
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.liquibase.LiquibaseDataTypeManager
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.model.dbtype.Db2Type
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.H2Type
import com.telsaria.ampjpb.model.dbtype.OracleType
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import kotlin.jvm.JvmStatic

interface DbMappingSettings {

    val sqlSynonymTypes: Map<String, Collection<String>>

    fun getMaxVarcharLength(sqlType: String): Int {
        return Int.MAX_VALUE
    }

    /**
     * Merges every entry whose key or synonym list matches sqlType ignoring case, keeping
     * insertion order; with "int" -> ["integer","int4"], asking for "INT4" yields int, integer,
     * int4. With no match it returns only the input, so the result is never empty.
     */
    fun getSqlTypeSynonyms(sqlType: String): Collection<String> {
        val synonyms: MutableSet<String> = LinkedHashSet()
        for ((key, value) in sqlSynonymTypes) {
            if (StringUtil.equalsIgnoreCase(key, sqlType)
                || HProjectUtils.containsIgnoreCase(
                    value, sqlType
                )
            ) {
                synonyms.add(key)
                synonyms.addAll(value)
            }
        }
        return if (synonyms.isEmpty()) setOf(sqlType) else synonyms
    }

    /**
     * Length counts as applicable only for the CHAR, VARCHAR, NCHAR and NVARCHAR codes.
     */
    fun isJdbcTypeCodeLengthAvailable(jdbcTypeCode: Int): Boolean =
        arrayOf(
            HibernateSqlType.CHAR, HibernateSqlType.VARCHAR, HibernateSqlType.NCHAR, HibernateSqlType.NVARCHAR
        ).any { it.equalsByCode(jdbcTypeCode)}

    val mappingTypes: Map<Datatypes.BasicDatatype, String>

    val jdbcTypeCodeMappings: Map<HibernateSqlType, String>

    val defaultValues: Map<Datatypes.BasicDatatype, String>

    /**
     * Since getSqlTypeSynonyms falls back to dbSqlType itself, equal names (ignoring case) are
     * convertible even with no synonym entry.
     */
    fun isConvertibleType(attrSqlType: String, dbSqlType: String): Boolean {
        return HProjectUtils.containsIgnoreCase(getSqlTypeSynonyms(dbSqlType), attrSqlType)
    }

    fun precisionChanged(
        attributeColumnSize: Int?,
        dbColumnSizeInt: Int?,
        attributeSqlType: String,
        dbSqlType: String
    ): Boolean

    fun scaleChanged(
        attributeColumnSize: Int?,
        dbColumnSizeInt: Int?,
        attributeSqlType: String,
        dbSqlType: String
    ): Boolean {
        // Attribute 2 against db null gives false, because db is null and the attribute is neither
        // null nor 0; attribute null against db 3 gives true, because 3 > -84.
        return attributeColumnSize != dbColumnSizeInt
                && (dbColumnSizeInt != null && dbColumnSizeInt > -84
                || attributeColumnSize == null || attributeColumnSize == 0)
    }

    fun typeChanged(column: LiquibaseColumn, attrMappedSqlType: String, dbType: String, oldLength: Int): Boolean

    fun lengthChanged(attrSqlType: String, dbSqlType: String, attrColumnSize: Int?, dbColumnSize: Int?): Boolean {
        // A missing size on either side becomes the dialect's maximum for the db type. With the
        // default Int.MAX_VALUE, null against null is unchanged, but null against 255 is changed.
        val concreteAttrSize = attrColumnSize ?: getMaxVarcharLength(dbSqlType)
        val concreteDbSize = dbColumnSize ?: getMaxVarcharLength(dbSqlType)
        return concreteAttrSize != concreteDbSize
    }

    fun getSqlTypeParameter(completedAttrType: Datatype): MappingType.SqlTypeParameter? {
        // Text and national text get NOTHING, meaning no size parameter; every other type gets
        // null.
        return if (completedAttrType == HibernateTypes.textType
            || completedAttrType == HibernateTypes.nTextType
        ) MappingType.SqlTypeParameter.NOTHING else null
    }

    fun getSqlTypeFor(datatype: Datatype, jdbcTypeCode: Int?, length: Int?, decimalDigits: Int?): String? {
        // A JDBC type code mapping wins. Only when the code is null or unmapped does the
        // datatype's fqn select from mappingTypes. The first match in map order is used, and the
        // result is null if neither table matches.
        return jdbcTypeCodeMappings.filterKeys { jdbcTypeCode != null && it.sqlCode == jdbcTypeCode }.entries.firstOrNull()?.value
            ?: mappingTypes.filterKeys { it.isSame(datatype.fqn) }.entries.firstOrNull()?.value
    }

    fun getSpecificLengthByJdbcTypeCode(jdbcTypeCode: Int): Int? {
        return null
    }

    fun isCompatibleStringType(attrType: Datatype): Boolean =
        Datatypes.BasicDatatype.InetAddress == attrType

    companion object {

        @JvmStatic
        fun getInstance(dbType: DbType, project: Project): DbMappingSettings {
            // The key includes the dbType id, so each dialect gets its own cached instance within
            // a project.
            val keyValue = "DbMappingSettings#getInstance:${dbType.id}"
            return CacheKeyStore.getInstance(project).getKey<CachedValue<DbMappingSettings>>(keyValue).let { cacheKey ->
                CachedValuesManager.getManager(project).getCachedValue(project, cacheKey, {
                    val prov: DbMappingSettings = when {
                        dbType == DbType.POSTGRES -> {
                            PostgresMappingSettings(project)
                        }
                        listOf(DbType.HSQL, DbType.HSQL_INMEMORY, DbType.HSQL_FILE,).contains(dbType) -> HsqlMappingSettings(project)
                        listOf(DbType.MYSQL, DbType.MYSQL_51, DbType.MARIA,).contains(dbType) -> MysqlMappingSettings(project)
                        dbType is H2Type -> H2MappingSettings(project)
                        dbType is Db2Type -> Db2MappingSettings(project)
                        dbType.isMssql -> MssqlMappingSettings(project)
                        dbType is OracleType -> OracleMappingSettings(project)
                        else -> throw RuntimeException("Unsupported database management system:$dbType")
                    }
                    // The cached settings are dropped whenever the PSI modification count changes,
                    // and the next call rebuilds them.
                    CachedValueProvider.Result.create(prov, PsiModificationTracker.MODIFICATION_COUNT)
                }, false)
            }

        }
    }
}

/**
 * Attribute types grouped by kind: date-and-time here, date-only and time-only below.
 */
internal val DATETIME_TYPES = listOf(
    Datatypes.BasicDatatype.LocalDateTime, Datatypes.BasicDatatype.OffsetDateTime, Datatypes.BasicDatatype.ZonedDateTime,
    Datatypes.BasicDatatype.Date, Datatypes.BasicDatatype.SqlTimestamp, Datatypes.BasicDatatype.Instant,
    Datatypes.BasicDatatype.Calendar
)


internal val DATE_TYPES = listOf(
    Datatypes.BasicDatatype.SqlDate, Datatypes.BasicDatatype.LocalDate
)
internal val TIME_TYPES =
    listOf(Datatypes.BasicDatatype.SqlTime, Datatypes.BasicDatatype.LocalTime, Datatypes.BasicDatatype.OffsetTime)


fun createSynonymMap(project: Project, defaultSynonyms: Map<String, Collection<String>>): Map<String, Collection<String>> {
    // Works on a copy so the caller's map stays untouched. Only keys already in defaultSynonyms
    // are extended, and the result is returned as a read-only map.
    val synonymsMap = defaultSynonyms.toMutableMap()
    val dataTypeManager =LiquibaseDataTypeManager.getInstance(project)
    val allLiquibaseDataTypes = dataTypeManager.getAllDataTypes()
    for ((typeName, typeSynonyms) in defaultSynonyms) {

        // A Liquibase entry matches when its name equals the key or any default synonym ignoring
        // case. The synonym lists of all matches are flattened into one list.
        val liquibaseTypeSynonyms = allLiquibaseDataTypes.entries.asSequence()
            .filter { (dataTypeName, _) -> typeName.equals(dataTypeName, ignoreCase = true)
                    || typeSynonyms.any { it.equals(dataTypeName, ignoreCase = true) } }
            .map { it.value }.flatten()
            .toList()

        // Keys with no Liquibase match keep their original collection as it was.
        if (liquibaseTypeSynonyms.isEmpty()) {
            continue
        }
        // A HashSet is used, so the merged synonyms lose their original order.
        val concatTypes: MutableSet<String> = HashSet(typeSynonyms)
        for (liquibaseTypeSynonym in liquibaseTypeSynonyms) {
            // mixed-case synonyms are always kept, others only if not present ignoring case
            if (StringUtil.hasLowerCaseChar(liquibaseTypeSynonym) && StringUtil.hasUpperCaseChar(
                    liquibaseTypeSynonym
                )
            ) {
                concatTypes.add(liquibaseTypeSynonym)
            } else {
                // With defaults ["integer"], a Liquibase "INTEGER" is skipped as already present,
                // while "int8" is added.
                if (concatTypes.none { it.equals(liquibaseTypeSynonym, ignoreCase = true) }) {
                    concatTypes.add(liquibaseTypeSynonym)
                }
            }
        }
        synonymsMap[typeName] = concatTypes
    }
    return synonymsMap.toMap()
}
