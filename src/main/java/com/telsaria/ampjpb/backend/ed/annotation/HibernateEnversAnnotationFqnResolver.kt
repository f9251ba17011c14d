/*
 * Resolves Hibernate Envers annotation names as the org.hibernate.envers prefix, a dot, then the
 * descriptor's string form.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor

class HibernateEnversAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    override val vendor = Annotation.Vendor.HIBERNATE_ENVERS

    override val prefix = "org.hibernate.envers"

    override fun resolveFqn(descriptor: AnnotationDescriptor): String {
        return "$prefix.$descriptor"
    }
}
