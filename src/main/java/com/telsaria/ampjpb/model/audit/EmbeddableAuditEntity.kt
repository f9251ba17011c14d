/*
 * Presents an embeddable used inside an audited entity as an audit entity whose attributes follow
 * Envers rules. AuditOverride annotations on the embedding attribute, found singly or inside
 * AuditOverrides, name the fields to leave out. These fields, NOT_AUDITED fields and version
 * fields are dropped unless the embedding attribute is an id. The remaining attributes become
 * AuditEntityAttribute wrappers owned by the embeddable's class.
 */
package com.telsaria.ampjpb.model.audit

import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateEnversAnnotation
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.StudioAnnotationUtil

class EmbeddableAuditEntity(embeddableEntity: EntityPsi, private val embeddedAuditedAttribute: EntityAttributePsi) : AuditEntity(embeddableEntity) {
    override fun isEmbeddable(): Boolean = true

    override fun getAttributes(): List<EntityAttribute> {
        val auditOverridesAnnotations = StudioAnnotationUtil.findAllJpbAnnotationsWithContainer(
                embeddedAuditedAttribute.member,
                HibernateEnversAnnotation.AuditOverrides,
                HibernateEnversAnnotation.AuditOverride
        )
        // Only overrides that explicitly declare isAudited false count; an override without a name
        // contributes an empty string.
        val attributesToNotAudit = auditOverridesAnnotations
                .filter { StudioAnnotationUtil.getDeclaredBooleanAttributeValue(it, "isAudited") == false }
                .map { StudioAnnotationUtil.getStringAttributeValue(it, "name", "") }
        val auditedPsiClass = auditedEntity.psiClass
        return auditedEntity.attributes.filter {
            // An embedded id keeps every attribute. Attributes that are not EntityAttributePsi are
            // dropped, since only those can be wrapped.
            !(!embeddedAuditedAttribute.isId && (it.isHibernateEnversNotAudited || it.isVersion || attributesToNotAudit.contains(it.name)))
        }.filterIsInstance<EntityAttributePsi>()
                .map { AuditEntityAttribute.getInstance(it).also { audited ->
                    audited.ownerEntityClass = auditedPsiClass
                } }
    }
}
