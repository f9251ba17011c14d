/*
 * Lists Hibernate annotation descriptors, each reporting the Hibernate vendor through the shared
 * vendor property.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation

enum class HibernateAnnotation : AnnotationDescriptor {
    BatchSize,
    TypeDef,
    TypeDefs;

    override val vendor: Annotation.Vendor = Annotation.Vendor.HIBERNATE
}
