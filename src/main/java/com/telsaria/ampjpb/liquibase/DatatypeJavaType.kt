/*
 * Wraps a model Datatype, with optional length, decimal digits, nationalization flag and JDBC type
 * code, and turns it into Liquibase column types. getSqlTypeFor is the hub that isValid,
 * toLiquibaseDataType, isTypeChanged and isConvertibleType all go through. It picks the effective
 * datatype, then asks the context for an override before falling back to per-database mapping
 * settings. When the supported databases disagree on the SQL type, the column type becomes a
 * Liquibase property reference with one value per database. isTypeChanged compares the attribute
 * with an existing column, and its size checks depend on the entity type and the SQL type
 * parameter.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.HibernateSqlType
import com.telsaria.ampjpb.db.ddl.DbMappingSettings
import com.telsaria.ampjpb.db.ddl.HibernateTypes
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.LiquibaseColumn
import com.telsaria.ampjpb.model.LiquibaseTable
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.openapi.util.text.StringUtil
import liquibase.ext.intellij.LiquibaseUtils
import liquibase.structure.DatabaseObject
import liquibase.structure.core.DataType

class DatatypeJavaType(
    val datatype: Datatype,
    val length: Int? = null,
    private val decimalDigits: Int? = null,
    private val isNationalized: Boolean = false,
    private val jdbcTypeCode: Int? = null
) : JavaType {
    /**
     * Only non-null size parts are parenthesised, and the JDBC code is appended right after them:
     * length 10 and digits 2 give "basicDatatype.<fqn>(10,2)", while length 255 with code 12 gives
     * "basicDatatype.<fqn>(255)12".
     */
    override val id: String by lazy {
        "basicDatatype.${datatype.fqn}${listOfNotNull(length, decimalDigits).map { it.toString() }.let { if (it.isEmpty()) "" else it.joinToString(",", "(", ")") }}${jdbcTypeCode ?: ""}"
    }

    /**
     * Valid only when the main database yields some SQL type.
     */
    override fun isValid(context: LiquibaseGenerationContext) = context.mainDbType.let {
        getSqlTypeFor(it, context) != null
    }

    fun getSqlTypeFor(dbType: DbType, context: LiquibaseGenerationContext): String? {
        val mappingSettings = DbMappingSettings.getInstance(dbType, context.project)
        // nationalized basic types are replaced with their nationalized counterparts
        val type = datatype.takeIf { !isNationalized || it !is Datatypes.BasicDatatype }
            ?: ((datatype as? Datatypes.BasicDatatype)?.isString()?.takeIf { it }?.let { HibernateTypes.nationalizedType })
            ?: (Datatypes.BasicDatatype.LobString.takeIf { it.isSame(datatype) }?.let { Datatypes.BasicDatatype.NClob })
            ?: datatype

        // A context override for this type, database and JDBC code wins; length and decimal digits
        // reach only the mapping-settings lookup.
        return context.getOverriddenSqlType(type, dbType, jdbcTypeCode)
            ?: mappingSettings.getSqlTypeFor(type, jdbcTypeCode, length, decimalDigits)
    }

    override fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType {
        val dbTypes = context.supportedDbTypes
        // Databases with no mapping are dropped and equal types collapse, so the size counts
        // distinct SQL types only.
        val attrSqlTypes = dbTypes.mapNotNull { dbType ->
            getSqlTypeFor(dbType, context)
        }.distinct()

        return if (attrSqlTypes.size > 1) {
            val hibernateSqlType = jdbcTypeCode?.let { HibernateSqlType.findBySqlCode(it) }
            // A JDBC code known to HibernateSqlType gives an id such as "SqlTypes.DECIMAL".
            // Otherwise an all-upper-case label like "UUID" gives "uuid.type", and a label like
            // "BigDecimal" gives "bigDecimal.type".
            val typePropertyId = hibernateSqlType?.let { "SqlTypes.${it.name}" }
                ?: "${datatype.label.uppercase().takeIf { it == datatype.label }?.lowercase() ?: StringUtil.decapitalize(datatype.label)}.type"

            // Every supported database gets a value here, including "#unknown" for those that were
            // dropped when counting.
            dbTypes.forEach { dbType ->
                val attrSqlType = getSqlTypeFor(dbType, context) ?: "#unknown"
                context.putLiquibaseProperty(typePropertyId, attrSqlType, dbType)
            }
            // The escaped name is a property reference; size and digits are still set on the type.
            DataType("\$\\[$typePropertyId\\]").also {
                it.columnSize = length
                it.decimalDigits = decimalDigits
            }
        } else {
            // Zero or one distinct type: an empty list yields null and so "#unknown".
            val attrSqlType = attrSqlTypes.firstOrNull()

            // PostgreSQL does not require length for text
            if (context.mainDbType == DbType.POSTGRES && attrSqlType == "text") {
                DataType(attrSqlType)
            } else {
                DataType(attrSqlType ?: "#unknown").also {
                    it.columnSize = length
                    it.decimalDigits = decimalDigits
                }
            }
        }
    }

    override fun isTypeChanged(liquibaseType: DataType, databaseObject: DatabaseObject, context: LiquibaseGenerationContext): Boolean {
        val mainDbType = context.mainDbType
        val mappingSettings = DbMappingSettings.getInstance(mainDbType, context.project)

        val sqlTypeParameter = context.getSqlTypeParameter(datatype, mainDbType, jdbcTypeCode)
        // "#unsupported" lets the comparisons run even when the main database has no mapping.
        var attributeSqlType = getSqlTypeFor(mainDbType, context) ?: "#unsupported"
        val dbType = liquibaseType.typeName
        if (sqlTypeParameter == MappingType.SqlTypeParameter.NOTHING
            && attributeSqlType.contains('(')
            && !dbType.contains('(')
        ) {
            // drop the size part when the db type has none
            attributeSqlType = attributeSqlType.substringBeforeLast('(')
        }

        // The first table Liquibase reports for the object names the table; with none, the column
        // has a null table.
        val tableName = (LiquibaseUtils.getTables(databaseObject).firstOrNull()?.name)
        val table = tableName?.let { LiquibaseTable(it, DomainEntitySearch.getInstance(context.project).findByTableName(it)) }
        val column = LiquibaseColumn(databaseObject.name, datatype, table)

        // A missing column size is passed as -1.
        if (mappingSettings.typeChanged(column, attributeSqlType, dbType, liquibaseType.columnSize ?: -1)) {
            return true
        }

        // size checks are skipped for JDBC entities
        val allowSizeChecks = column.table?.entityType != DomainEntityType.JDBC
        if (allowSizeChecks) {
            // && binds tighter than ||, so a DECIMAL or NUMERIC code alone enables the check,
            // while BigDecimal also needs the parameter to be null or PRECISION_AND_SCALE.
            val shouldCheckScale = isDecimalJdbcTypeCode() || Datatypes.BasicDatatype.BigDecimal.isSame(datatype) && (sqlTypeParameter == null || sqlTypeParameter == MappingType.SqlTypeParameter.PRECISION_AND_SCALE)
            if (shouldCheckScale) {
                // Scale is only compared when precision is unchanged.
                if (mappingSettings.precisionChanged(length, liquibaseType.columnSize, attributeSqlType, dbType)) {
                    return true
                } else if (mappingSettings.scaleChanged(decimalDigits, liquibaseType.decimalDigits, attributeSqlType, dbType)) {
                    return true
                }
            }
        }

        // The length check runs for string-like types without a parameter, or for any type whose
        // parameter is LENGTH.
        if (allowSizeChecks
            && (
                    (isCompatibilityStringType(mappingSettings) && sqlTypeParameter == null)
                            || sqlTypeParameter == MappingType.SqlTypeParameter.LENGTH
                    )
        ) {
            if (mappingSettings.lengthChanged(attributeSqlType, dbType, length, liquibaseType.columnSize)) {
                return true
            }
        }

        return false
    }

    private fun isCompatibilityStringType(mappingSettings: DbMappingSettings): Boolean {
        // With a JDBC code, the settings alone decide and the datatype is not looked at.
        if (jdbcTypeCode != null) return mappingSettings.isJdbcTypeCodeLengthAvailable(jdbcTypeCode)

        if (Datatypes.BasicDatatype.String.isSame(datatype)
            || Datatypes.BasicDatatype.LobString.isSame(datatype)
            || HibernateTypes.nationalizedType.isSame(datatype)
        ) {
            return true
        }
        return false
    }

    private fun isDecimalJdbcTypeCode() = HibernateSqlType.DECIMAL.equalsByCode(jdbcTypeCode) || HibernateSqlType.NUMERIC.equalsByCode(jdbcTypeCode)

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext): Boolean {
        // Without a main-database SQL type, nothing counts as convertible.
        val attrSqlType = getSqlTypeFor(context.mainDbType, context) ?: return false
        return context.getMappingSettings(context.mainDbType).isConvertibleType(attrSqlType, liquibaseTypeName)
    }

    override fun toString(): String {
        return id
    }
}
