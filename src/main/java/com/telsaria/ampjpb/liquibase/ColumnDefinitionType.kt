/*
 * Parses a raw column definition into a not-null flag, a bare type and an optional default. It
 * then decides whether a Liquibase data type differs from that type, using the main database
 * type's mapping settings. The check compares type names first and, for parameterized types, falls
 * back to SQL synonyms.
 */
package com.telsaria.ampjpb.liquibase

import liquibase.structure.DatabaseObject
import liquibase.structure.core.DataType

class ColumnDefinitionType(val columnDefinition: String) : JavaType {

    companion object {
        const val DEFAULT_VALUE = "DEFAULT"
    }

    override val id: String = "columnDefinitionType.$columnDefinition"

    val isNotNull: Boolean
    val type: String
    val defaultValue: String?

    init {
        // Every " not null" is removed regardless of case, so the flag is set when anything was
        // removed; "int NOT NULL default 0" gives isNotNull true, type "int" and defaultValue "0".
        var processedDefinition = columnDefinition.replace(" not null", "", true)
        isNotNull = processedDefinition != columnDefinition

        // The first "default", in any case, splits the text: what follows it, trimmed, is the
        // default and what precedes it is the type.
        val defaultValueIdx = processedDefinition.indexOf(DEFAULT_VALUE, 0, true)
        if (defaultValueIdx != -1) {
            defaultValue = processedDefinition.substring(defaultValueIdx + DEFAULT_VALUE.length, processedDefinition.length).trim()
            processedDefinition = processedDefinition.substring(0, defaultValueIdx)
        } else {
            defaultValue = null
        }
        type = processedDefinition.trim()
    }

    override fun toLiquibaseDataType(context: LiquibaseGenerationContext) = DataType(type)

    override fun isTypeChanged(liquibaseType: DataType, databaseObject: DatabaseObject, context: LiquibaseGenerationContext): Boolean {
        val mappingSettings = context.getMappingSettings(context.mainDbType)

        var liquibaseTypeValue = liquibaseType.toString()
        // An unparameterized definition is compared against the Liquibase type name alone,
        // dropping its parameters.
        if (!type.contains("(") && liquibaseTypeValue.contains("(")) {
            liquibaseTypeValue = liquibaseType.typeName
        }
        // A column size unit is dropped from the Liquibase value unless the definition spells it
        // out too.
        if (liquibaseTypeValue.contains("(") && liquibaseType.columnSizeUnit != null) {
            val columnSizeUnitTemplate = " " + liquibaseType.columnSizeUnit
            if (!type.contains(columnSizeUnitTemplate, true)) {
                liquibaseTypeValue = liquibaseTypeValue.replace(columnSizeUnitTemplate, "", true)
            }
        }

        // Only the definition's type name is checked here, and a convertible match means the type
        // is unchanged.
        val typeWithoutParams = if (type.contains("(")) type.substringBefore("(") else type
        if (mappingSettings.isConvertibleType(typeWithoutParams, liquibaseTypeValue)) {
            return false
        }

        if (liquibaseTypeValue.contains("(") && type.contains(")")) {
            val liquibaseTypeName = liquibaseType.typeName
            // retry the comparison with each SQL synonym of the type name, keeping the parameters
            mappingSettings.getSqlTypeSynonyms(liquibaseTypeName).forEach { typeSynonym ->
                val newLiquibaseTypeValue = typeSynonym + "(" + liquibaseTypeValue.substringAfter('(')
                if (mappingSettings.isConvertibleType(type, newLiquibaseTypeValue)) {
                    return false
                }
            }
            return true
        }
        return true
    }

    override fun isValid(context: LiquibaseGenerationContext) = true

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext) = false
}
