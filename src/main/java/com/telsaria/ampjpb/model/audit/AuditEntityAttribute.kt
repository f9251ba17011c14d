/*
 * Wraps an attribute of an Envers-audited entity so that it describes the same attribute inside
 * the audit table. Most getters pass straight through to the wrapped attribute. Collection tables,
 * join tables and types are rewritten instead: table names get the configured audit prefix and
 * suffix, join columns gain a revision column, and entity types are swapped for their audit
 * counterparts. Methods that take an owner need an AuditEntity and otherwise return null or the
 * null join table.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation
import com.telsaria.ampjpb.backend.ed.indexing.CustomTypeModel
import com.telsaria.ampjpb.model.CollectionTable
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.service.EnversService
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiModifierListOwner

class AuditEntityAttribute private constructor(private val auditedAttribute: EntityAttributePsi) : EntityAttributeModel() {

    companion object {
        /**
         * Each call builds a new wrapper; no instance is cached here.
         */
        fun getInstance(auditedAttribute: EntityAttributePsi): AuditEntityAttribute =
                AuditEntityAttribute(auditedAttribute)
    }

    /**
     * Looked up once per wrapper from the audited member's project, so the member must belong to a
     * project when the wrapper is built.
     */
    private val enversService: EnversService =
            EnversService.getInstance(auditedAttribute.member.project)

    /**
     * Always persistent, whatever the wrapped attribute reports.
     */
    override fun isPersistent(): Boolean = true

    override fun isId(): Boolean = auditedAttribute.isId

    override fun getName(): String = auditedAttribute.name

    override fun getColumn(): String? = auditedAttribute.column

    override fun getLength(): String? = auditedAttribute.length

    override fun getProcessedLength(): Int? = auditedAttribute.processedLength

    override fun getPsiElement(): PsiElement? = auditedAttribute.psiElement
    /**
     * Mandatory exactly when the attribute is an id; the wrapped attribute's own nullability is
     * not consulted.
     */
    override fun isMandatory(): Boolean = isId

    override fun isEmbedded(): Boolean = auditedAttribute.isEmbedded
    override fun isElementCollection(): Boolean = auditedAttribute.isElementCollection

    override fun getMappingType(): MappingType? = auditedAttribute.mappingType

    override fun getCardinality(): Cardinality? = auditedAttribute.cardinality
    override fun getReferencedColumnName(): String? = auditedAttribute.referencedColumnName

    override fun isEnum(): Boolean = auditedAttribute.isEnum
    override fun getEnumType(): EnumType? = auditedAttribute.enumType

    override fun getJdbcTypeCode(): Int? = auditedAttribute.jdbcTypeCode

    override fun getConverter(): CustomTypeModel? = auditedAttribute.converter

    /**
     * Resolved against the audited entity behind an AuditEntity owner; any other owner, or null,
     * yields null.
     */
    override fun getColumnDefinition(entity: Entity?): String? =
            (entity as? AuditEntity)
                    ?.let { it.auditedEntity }
                    ?.let { auditedAttribute.getColumnDefinition(it) }

    /**
     * Only element collections get a name. An explicit CollectionAuditTable name wins over the
     * audited collection table name, and the prefix and suffix are added in both cases, e.g. name
     * "tags" with an empty prefix and suffix "_AUD" gives "tags_AUD".
     */
    override fun getCollectionTable(): String? {
            if (!auditedAttribute.isElementCollection) {
                return null
            }
            val auditedCollectionTable = auditedAttribute.collectionTable
                    ?: return null
            val joinTableName = StudioAnnotationUtil.getDeclaredStringAttributeValue(
                    auditedAttribute.member,
                    HibernateEnversAnnotation.CollectionAuditTable,
                    "name"
            ) ?: auditedCollectionTable

            val actualEnversProperties = enversService.actualEnversProperties
            return actualEnversProperties.auditTablePrefix + joinTableName + actualEnversProperties.auditTableSuffix
        }

    /**
     * The name comes from the no-argument getCollectionTable, which already carries the prefix and
     * suffix. Only when that returns null is the owner's collection table name wrapped here.
     */
    override fun getCollectionTable(ownerEntity: Entity?): CollectionTable? {
        @Suppress("NAME_SHADOWING")
        val ownerEntity = ownerEntity as? AuditEntity ?: return null
        val auditedCollectionTable = auditedAttribute.getCollectionTable(ownerEntity.auditedEntity)
                ?: return null

        val actualEnversProperties = enversService.actualEnversProperties
        val collectionTableName = collectionTable ?: (
                actualEnversProperties.auditTablePrefix + auditedCollectionTable.name + actualEnversProperties.auditTableSuffix
                )
        // The audited join columns keep their order, and a column named after the revision field
        // is appended on both sides.
        val collectionTableJoinColumns = auditedCollectionTable.joinColumns + JoinColumn(
                actualEnversProperties.revisionFieldName, actualEnversProperties.revisionFieldName)
        return CollectionTable(collectionTableName, collectionTableJoinColumns)
    }

    /**
     * With no owner, the AuditEntity cast fails, so this always yields JoinTable.NULL_ANNOTATION.
     */
    override fun getJoinTable(): JoinTable = getJoinTable(null)

    override fun getJoinTable(ownerEntity: Entity?): JoinTable {
        @Suppress("NAME_SHADOWING")
        val ownerEntity = ownerEntity as? AuditEntity
                ?: return JoinTable.NULL_ANNOTATION
        val auditedJoinTable = auditedAttribute.getJoinTable(ownerEntity.auditedEntity)
        // If the audited side has no join table, the audit side has none either.
        if (auditedJoinTable == JoinTable.NULL_ANNOTATION) {
            return auditedJoinTable
        }
        val actualEnversProperties = enversService.actualEnversProperties
        val joinColumns = auditedJoinTable.joinColumns +
                JoinColumn(actualEnversProperties.revisionFieldName, actualEnversProperties.revisionFieldName)
        val inverseJoinColumns = auditedJoinTable.inverseJoinColumns
        // Unlike the collection table, an explicit AuditJoinTable name is used verbatim. Only the
        // derived name is wrapped, e.g. "user_roles" with suffix "_AUD" gives "user_roles_AUD".
        val joinTableName = StudioAnnotationUtil.getDeclaredStringAttributeValue(
                auditedAttribute.member,
                HibernateEnversAnnotation.AuditJoinTable,
                "name"
        ) ?: (actualEnversProperties.auditTablePrefix + auditedJoinTable.name + actualEnversProperties.auditTableSuffix)

        return JoinTable(joinTableName, joinColumns, inverseJoinColumns)
    }

    override fun getCollectionType(): Datatypes.CollectionDatatype? = auditedAttribute.collectionType

    override fun getCollectionTypeFqn(): String? = auditedAttribute.collectionTypeFqn

    /**
     * Always a new empty list; the revision join column is added only by
     * getCollectionTable(ownerEntity).
     */
    override fun getCollectionTableJoinColumns(): List<JoinColumn> = mutableListOf()
    /**
     * Embeddable types become an EmbeddableAuditEntity, and other entity types become their
     * AuditEntity when one exists. A missing audit entity is an error only for an audited
     * attribute that owns the relation or is many-to-many; otherwise the plain entity type is
     * returned. Non-entity types pass through unchanged.
     */
    override fun getType(): Datatype {
        val type = auditedAttribute.type
        (type as? EntityPsi)?.also { entityType ->
            if (entityType.isEmbeddable) {
                return EmbeddableAuditEntity(entityType, auditedAttribute)
            }
            val auditEntityType = AuditEntity.getInstance(entityType)
            if (auditEntityType == null && (auditedAttribute.isOwner ||
                            cardinality == Cardinality.MANY_TO_MANY) && isAudited) {
                // Names the field as "Owner.attribute", or as just the attribute name when the
                // owner class is unknown.
                val field = listOfNotNull(ownerEntity?.psiClass?.name, auditedAttribute.name).joinToString(".")
                throw IllegalArgumentException("Cannot audit $field because ${entityType.className} is not audited" )
            }
            return auditEntityType ?: entityType
        }
        return type
    }

    /**
     * False only when targetAuditMode is NOT_AUDITED. The member's own Audited annotation is
     * checked first, and the owner class is consulted only when the member gives no value.
     */
    private val isAudited: Boolean
        get() {
            val member = auditedAttribute.member
            val auditMode = getTargetAuditModeValue(member)
                    ?: ownerEntity?.psiClass?.let { getTargetAuditModeValue(it) }
            return auditMode != "NOT_AUDITED"
        }

    private fun getTargetAuditModeValue(modifierListOwner: PsiModifierListOwner): String? {
        return StudioAnnotationUtil.getEnumStringValue(
                modifierListOwner,
                HibernateEnversAnnotation.Audited,
                "targetAuditMode"
        )
    }
}
