package com.telsaria.ampjpb.liquibase

import liquibase.structure.DatabaseObject
import liquibase.structure.core.DataType

interface JavaType {
    val id: String

    fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType

    fun isTypeChanged(liquibaseType: DataType, databaseObject: DatabaseObject, context: LiquibaseGenerationContext): Boolean

    fun isValid(context: LiquibaseGenerationContext): Boolean

    fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext): Boolean

    /**
     * Escaped square brackets in the Liquibase type string are turned into braces, so a property
     * reference written as "$\[id\]" reads "${id}"; plain brackets, as in "int[]", stay.
     */
    fun render(context: LiquibaseGenerationContext): String =
            toLiquibaseDataType(context).toString()
                .replace("\\[", "{")
                .replace("\\]", "}")

    companion object {
        /**
         * Finds data type in context and returns its string representation.
         */
        @JvmStatic
        fun render(dataType: DataType, context: LiquibaseGenerationContext): String = context.getType(dataType.typeName).render(context)
    }
}
