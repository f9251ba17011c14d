/*
 * Stands in as the Java type for an attribute whose type has no known mapping. It names that type
 * by the converter's type class, or else by the attribute's own type. It always counts as valid
 * and never reports a type change or a convertible type.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampjpb.model.EntityAttribute
import liquibase.structure.DatabaseObject
import liquibase.structure.core.DataType

class UnknownType(val attribute: EntityAttribute) : JavaType {

    private val unknownType by lazy {
        attribute.converter?.typeClass?.qualifiedName ?: attribute.type.fqn
    }

    override val id: String = "#unknown.${unknownType}"

    /**
     * For example, an attribute of type com.x.Money with no converter gives the data type
     * unknown__com.x.Money and the id #unknown.com.x.Money.
     */
    override fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType
            = DataType("$TYPE_PREFIX$unknownType")

    override fun isTypeChanged(liquibaseType: DataType, databaseObject: DatabaseObject, context: LiquibaseGenerationContext) = false

    override fun isValid(context: LiquibaseGenerationContext) = true

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext) = false

    companion object {
        const val TYPE_PREFIX = "unknown__"
    }
}
