/*
 * Enumerates extra attribute annotation descriptors, several of which serve as keys in the
 * annotation helper's handler map. Each one carries a vendor and a short display name, but it
 * cannot give an FQN.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

enum class JpaBuddyAttributeAnnotations : AnnotationDescriptor {
    Audited,
    NotAudited,

    HibernateType,
    HibernateJavaType,
    HibernateFetch,
    HibernateOnDelete,
    HibernateJdbcTypeCode,

    HibernateNationalized,

    Comment {
        override val vendor = Annotation.Vendor.HIBERNATE_VALIDATION
    },

    LombokToStringExclude,

    LombokToStringInclude;

    override val vendor = Annotation.Vendor.LOMBOK

    /**
     * Callers must not ask these descriptors for an FQN, because this call always throws.
     */
    override fun getFqn(project: Project, module: Module?): String {
        throw UnsupportedOperationException()
    }

    /**
     * For example, HibernateOnDelete gives "OnDelete" and LombokToStringExclude gives "Exclude",
     * while the explicit cases keep multi-word names.
     */
    override fun toString(): String =
        // the last camel-case word of the constant name
        when {
            // The explicit cases are needed because the split keeps only the final word. Without
            // them, HibernateJdbcTypeCode would become "Code" and NotAudited would become
            // "Audited".
            this == HibernateJdbcTypeCode -> "JdbcTypeCode"
            this == HibernateJavaType -> "JavaType"
            this == HibernateOnDelete -> "OnDelete"
            this == NotAudited -> "NotAudited"
            else -> super.toString().split(Regex("(?=[A-Z])")).last()
        }
}
