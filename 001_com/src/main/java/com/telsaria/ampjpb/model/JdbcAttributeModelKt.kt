@file:JvmName("JdbcAttributeModelKt")

package com.telsaria.ampjpb.model

/**
 * Only model attributes carry an explicit type; PSI attributes are checked for an aggregate
 * reference, and everything else is BASIC.
 */
internal fun getAttributeType(attribute: EntityAttribute) = when {
    attribute is JdbcAttributeModel -> attribute.attributeType
    attribute is JdbcAttributePsi && attribute.isAggregateReference -> NewAttributeType.AGGREGATE_REFERENCE
    else -> NewAttributeType.BASIC
}

/**
 * A PSI entity whose JDBC view is unavailable or invalid is returned unchanged, as are other
 * entity kinds.
 */
fun Entity.toJdbc(): Entity = when (this) {
    is EntityModel -> JdbcTableModel().copyFrom(this)
    is EntityPsi -> (if (isValid) JdbcTablePsi.getInstance(this.psiClass) else null)
        ?: this
    else -> this
}

/**
 * Attributes that are neither JDBC models nor JDBC PSI are never aggregate references.
 */
val EntityAttribute.isAggregateReference
    get() = when (this) {
        is JdbcAttributeModel -> isAggregateReference
        is JdbcAttributePsi -> isAggregateReference
        else -> false
    }
