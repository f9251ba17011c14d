/*
 * Lists the kinds of attribute a user can add. Each constant pairs a display label, which toString
 * returns, with a broader EntityAttribute mapping type and an icon that defaults to the
 * persistence entity icon. Companion extension functions classify a constant as simple,
 * collection, id, transient or version.
 */
package com.telsaria.ampjpb.model

import com.intellij.icons.AllIcons
import javax.swing.Icon

enum class NewAttributeType(val id: String, val mappingType: EntityAttribute.MappingType, val icon: Icon = AllIcons.Javaee.PersistenceEntity) {

    AGGREGATE_REFERENCE("Aggregate Reference", EntityAttribute.MappingType.ASSOCIATION),
    ASSOCIATION("Mapped Collection", EntityAttribute.MappingType.ASSOCIATION),
    BASIC("Basic Type", EntityAttribute.MappingType.DATATYPE),
    EMBEDDED("Embedded", EntityAttribute.MappingType.EMBEDDED),
    ENUM("Enum", EntityAttribute.MappingType.ENUM),
    ID("Id", EntityAttribute.MappingType.DATATYPE),
    TRANSIENT("Transient", EntityAttribute.MappingType.DATATYPE),
    VERSION("Version", EntityAttribute.MappingType.DATATYPE);

    companion object {
        /**
         * Four constants share DATATYPE, so these lists, not mappingType, decide the groups;
         * AGGREGATE_REFERENCE maps to ASSOCIATION but is not a collection type.
         */
        private val simpleTypes = listOf(BASIC, ID, TRANSIENT, VERSION)
        private val collectionTypes = listOf(ASSOCIATION)

        fun NewAttributeType.isCollectionType() = collectionTypes.contains(this)

        fun NewAttributeType.isSimpleType() = simpleTypes.contains(this)

        fun NewAttributeType.isId() = this == ID

        fun NewAttributeType.isTransient() = this == TRANSIENT

        fun NewAttributeType.isVersion() = this == VERSION
    }


    override fun toString() = id

}
