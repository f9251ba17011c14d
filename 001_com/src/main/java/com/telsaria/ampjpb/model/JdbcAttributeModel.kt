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

    /**
     * Entity-typed attributes are converted to their JDBC counterpart; other types are kept as
     * they are.
     */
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
