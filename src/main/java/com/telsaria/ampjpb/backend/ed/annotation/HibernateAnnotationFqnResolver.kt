/*
 * Resolves Hibernate annotation names under the org.hibernate.annotations prefix through the
 * inherited join.
 */
package com.telsaria.ampjpb.backend.ed.annotation

class HibernateAnnotationFqnResolver : JavaAnnotationFqnResolver() {
    override val vendor = Annotation.Vendor.HIBERNATE
    override val prefix = "org.hibernate.annotations"
}
