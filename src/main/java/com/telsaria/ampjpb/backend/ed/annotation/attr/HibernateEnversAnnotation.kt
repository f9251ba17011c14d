/*
 * Lists the Envers annotations as descriptors. Each constant is the annotation's simple name, and
 * all constants share the HIBERNATE_ENVERS vendor.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

/** Hibernate Envers annotations (org.hibernate.envers). */
enum class HibernateEnversAnnotation : AnnotationDescriptor {
    Audited,
    NotAudited,
    AuditTable,
    AuditJoinTable,
    AuditOverride,
    AuditOverrides,
    CollectionAuditTable,
    RevisionEntity,
    RevisionNumber,
    RevisionTimestamp,
    ;

    override val vendor: Annotation.Vendor = Annotation.Vendor.HIBERNATE_ENVERS
}
