/*
 * Resolves Hibernate Validator constraint names under org.hibernate.validator.constraints, sending
 * the two duration constraints to its time subpackage and all others through the inherited join.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.HibernateConstraintAnnotation

class HibernateValidationAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    override val vendor = Annotation.Vendor.HIBERNATE_VALIDATION

    override val prefix = "org.hibernate.validator.constraints"


    override fun resolveFqn(descriptor: AnnotationDescriptor): String {
        return when (descriptor) {
            // These two yield prefix.time plus the descriptor's string form.
            HibernateConstraintAnnotation.DurationMin,
            HibernateConstraintAnnotation.DurationMax -> "$prefix.time.$descriptor"
            else -> super.resolveFqn(descriptor)
        }
    }
}
