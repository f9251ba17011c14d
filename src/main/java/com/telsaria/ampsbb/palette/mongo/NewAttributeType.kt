/*
 * Lists the kinds of attribute a Mongo document can receive. Each kind carries a display label,
 * the EntityAttribute mapping it uses and an icon that defaults to the MongoDB one, and companion
 * helpers classify the kinds.
 */
package com.telsaria.ampsbb.palette.mongo

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.model.EntityAttribute
import javax.swing.Icon

enum class NewAttributeType(val id: String, val mappingType: EntityAttribute.MappingType, val icon: Icon = JpaIcons.MongoDb.MongoDb) {
    BASIC("Basic Type", EntityAttribute.MappingType.DATATYPE),
    DB_REF("DB Reference", EntityAttribute.MappingType.ASSOCIATION),
    DOCUMENT_REFERENCE("Document Reference", EntityAttribute.MappingType.ASSOCIATION),
    EMBEDDED("Embedded", EntityAttribute.MappingType.EMBEDDED),
    ID("Id", EntityAttribute.MappingType.DATATYPE),
    TRANSIENT("Transient", EntityAttribute.MappingType.DATATYPE),
    VERSION("Version", EntityAttribute.MappingType.DATATYPE);

    /**
     * String conversion yields the label, e.g. DB_REF prints as "DB Reference".
     */
    override fun toString(): String {
        return id
    }

    companion object {

        /**
         * Every constant falls in exactly one of these two lists, so isSimpleType and
         * isCollectionType are never both true or both false.
         */
        private val simpleTypes = listOf(BASIC, ID, TRANSIENT, VERSION)

        private val collectionTypes = listOf(EMBEDDED, DB_REF, DOCUMENT_REFERENCE)
        fun NewAttributeType.isSimpleType() = this in simpleTypes

        fun NewAttributeType.isCollectionType() = this in collectionTypes

        fun NewAttributeType.isId() = this == ID

        fun NewAttributeType.isTransient() = this == TRANSIENT

        fun NewAttributeType.isVersion() = this == VERSION

        /* The same checks with the type passed in, e.g. NewAttributeType.isId(attributeType). */
        @JvmName("isIdType")
        fun isId(type: NewAttributeType): Boolean = type.isId()

        /**
         * Distinct JVM names are required because each extension and its plain twin would
         * otherwise compile to the same JVM method signature, taking a single NewAttributeType.
         */
        @JvmName("isSimpleTypeType")
        fun isSimpleType(type: NewAttributeType): Boolean = type.isSimpleType()

        @JvmName("isCollectionTypeType")
        fun isCollectionType(type: NewAttributeType): Boolean = type.isCollectionType()

        @JvmName("isTransientType")
        fun isTransient(type: NewAttributeType): Boolean = type.isTransient()

        @JvmName("isVersionType")
        fun isVersion(type: NewAttributeType): Boolean = type.isVersion()

    }

}
