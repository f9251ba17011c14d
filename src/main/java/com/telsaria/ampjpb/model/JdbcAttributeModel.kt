/*
 * Models a Spring Data JDBC attribute, adding its kind, mutability, embedding and association data
 * to the common entity attribute model. The secondary constructor and the top-level helpers
 * convert a generic EntityAttribute and its entity type into JDBC counterparts.
 * isAggregateReference answers the same question for both model and PSI attributes.
 */
package com.telsaria.ampjpb.model

class JdbcAttributeModel(
    var attributeType: NewAttributeType,
    type: Datatype? = null,
    name: String = "",
    var mutable: Boolean = true,
    var isCreatedField: Boolean = true,
    column: String? = null,
    var embeddedModel: EmbeddedModel? = null,
    mappingType: EntityAttribute.MappingType? = null,
    var associationModel: AssociationModel? = null
) : EntityAttributeModel(name, type, mappingType, column) {

    constructor(attribute: EntityAttribute) : this(
        getAttributeType(attribute),
        (attribute.type as? Entity)?.toJdbc() as? Datatype ?: attribute.type,
        attribute.name,
        !attribute.isReadOnly,
        true, // if created from existing attribute, then field exists
        attribute.column,
        null,
        attribute.mappingType,
        null
    )

    override fun isEmbedded(): Boolean = embeddedModel != null
    val isAssociation get() = associationModel != null
    val isAggregateReference get() = attributeType == NewAttributeType.AGGREGATE_REFERENCE
}

internal fun getAttributeType(attribute: EntityAttribute) = when {
    attribute is JdbcAttributeModel -> attribute.attributeType
    attribute is JdbcAttributePsi && attribute.isAggregateReference -> NewAttributeType.AGGREGATE_REFERENCE
    else -> NewAttributeType.BASIC
}

/**
 * A PSI entity falls back to itself when it is invalid or no JDBC table instance is returned for
 * its class.
 */
fun Entity.toJdbc(): Entity = when (this) {
    is EntityModel -> JdbcTableModel().copyFrom(this)
    is EntityPsi -> (if (isValid) JdbcTablePsi.getInstance(this.psiClass) else null)
        ?: this
    else -> this
}

val EntityAttribute.isAggregateReference
    get() = when (this) {
        is JdbcAttributeModel -> isAggregateReference
        is JdbcAttributePsi -> isAggregateReference
        else -> false
    }
