/*
 * Finds where a new annotation should go relative to annotations already on an entity class or an
 * attribute. Each public method builds a fixed ordering of names, mixing literal Lombok, Hibernate
 * and Spring names with JPA names resolved through getJpaFqn for the project and module. It
 * returns the closest earlier entry in that ordering that already exists, and null means there is
 * no such anchor.
 */
package com.telsaria.ampjpb.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class DefaultAnnotationComparator : JpaAnnotationComparator {

    override fun getEntityAnchorAnnotation(
        annotation: String,
        existingAnnotations: List<String>,
        project: Project,
        module: Module?
    ): String? {
        // Both orderings are rebuilt on every call, so getJpaFqn is evaluated again for each
        // request.
        return getAnchorAnnotation(getEntityAnnotations(project, module), annotation, existingAnnotations)
    }

    override fun getAttributeAnchorAnnotation(
        annotation: String,
        existingAnnotations: List<String>,
        project: Project,
        module: Module?
    ): String? {
        return getAnchorAnnotation(getAttributeAnnotations(project, module), annotation, existingAnnotations)
    }

    // Nearest annotation before the given one in the ordering that is already present
    private fun getAnchorAnnotation(
        entityAnnotations: List<String>,
        annotation: String,
        existingAnnotations: List<String>
    ): String? {
        val index = entityAnnotations.indexOf(annotation)
        // Index 0 (first in the ordering) and -1 (not listed) both give null, since nothing
        // precedes them. For "lombok.Getter" at index 4, candidates are checked as
        // NoArgsConstructor, AllArgsConstructor, SuperBuilder, then Builder, and the first found
        // in existingAnnotations is returned.
        return if (index > 0) {
            // The double negation in the predicate reduces to existingAnnotations.contains(it).
            entityAnnotations.subList(0, index)
                .reversed().firstOrNull { !existingAnnotations.contains(it).not() }
        } else null
    }

    /**
     * Entity-level ordering; lombok.Getter, lombok.Setter, lombok.ToString and
     * org.hibernate.annotations.BatchSize also appear in the attribute list with different
     * neighbours. AttributeOverrides is taken from JpaAttributeAnnotation but placed among the
     * entity annotations.
     */
    private fun getEntityAnnotations(project: Project, module: Module?) = listOf(
        "lombok.Builder",
        "lombok.experimental.SuperBuilder",
        "lombok.AllArgsConstructor",
        "lombok.NoArgsConstructor",
        "lombok.Getter",
        "lombok.Setter",
        "lombok.RequiredArgsConstructor",
        "lombok.ToString",
        getJpaFqn(project, module, JpaEntityAnnotation.Entity),
        getJpaFqn(project, module, JpaEntityAnnotation.MappedSuperclass),
        getJpaFqn(project, module, JpaEntityAnnotation.Embeddable),
        "org.hibernate.annotations.Immutable",
        getJpaFqn(project, module, JpaEntityAnnotation.Table),
        "org.hibernate.annotations.BatchSize",
        "org.hibernate.annotations.TypeDef",
        "org.hibernate.annotations.TypeDefs",
        getJpaFqn(project, module, JpaEntityAnnotation.Inheritance),
        getJpaFqn(project, module, JpaEntityAnnotation.DiscriminatorValue),
        getJpaFqn(project, module, JpaEntityAnnotation.DiscriminatorColumn),
        getJpaFqn(project, module, JpaEntityAnnotation.PrimaryKeyJoinColumn),
        getJpaFqn(project, module, JpaAttributeAnnotation.AttributeOverrides),
        getJpaFqn(project, module, JpaEntityAnnotation.NamedQuery),
        getJpaFqn(project, module, JpaEntityAnnotation.NamedQueries)
    )

    /**
     * Attribute-level ordering: Lombok names first, then identifier and generation, column
     * mapping, associations and joins, with Hibernate and Spring names ahead of the override and
     * collection-table annotations.
     */
    private fun getAttributeAnnotations(project: Project, module: Module?) = listOf(
        "lombok.Getter",
        "lombok.Setter",
        "lombok.ToString",
        "lombok.ToString.Exclude",
        "lombok.ToString.Include",
        getJpaFqn(project, module, JpaAttributeAnnotation.Id),
        getJpaFqn(project, module, JpaAttributeAnnotation.GeneratedValue),
        getJpaFqn(project, module, JpaAttributeAnnotation.TableGenerator),
        getJpaFqn(project, module, JpaAttributeAnnotation.SequenceGenerator),
        getJpaFqn(project, module, JpaAttributeAnnotation.MapsId),
        getJpaFqn(project, module, JpaAttributeAnnotation.Lob),
        getJpaFqn(project, module, JpaAttributeAnnotation.Basic),
        getJpaFqn(project, module, JpaAttributeAnnotation.Convert),
        getJpaFqn(project, module, JpaAttributeAnnotation.Version),
        getJpaFqn(project, module, JpaAttributeAnnotation.Temporal),
        getJpaFqn(project, module, JpaAttributeAnnotation.Enumerated),
        getJpaFqn(project, module, JpaAttributeAnnotation.Embedded),
        getJpaFqn(project, module, JpaAttributeAnnotation.EmbeddedId),
        getJpaFqn(project, module, JpaAttributeAnnotation.Transient),
        getJpaFqn(project, module, JpaAttributeAnnotation.ElementCollection),
        getJpaFqn(project, module, JpaAttributeAnnotation.Column),
        getJpaFqn(project, module, JpaAttributeAnnotation.OneToOne),
        getJpaFqn(project, module, JpaAttributeAnnotation.OneToMany),
        getJpaFqn(project, module, JpaAttributeAnnotation.ManyToOne),
        getJpaFqn(project, module, JpaAttributeAnnotation.ManyToMany),
        getJpaFqn(project, module, JpaAttributeAnnotation.JoinTable),
        getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumn),
        getJpaFqn(project, module, JpaAttributeAnnotation.JoinColumns),
        "org.springframework.format.annotation.NumberFormat",
        "org.hibernate.annotations.BatchSize",
        "org.hibernate.annotations.Type",
        "org.hibernate.annotations.JdbcTypeCode",
        "org.hibernate.annotations.TimeZoneStorage",
        "org.hibernate.annotations.TimeZoneColumn",
        getJpaFqn(project, module, JpaAttributeAnnotation.OrderBy),
        getJpaFqn(project, module, JpaAttributeAnnotation.AttributeOverride),
        getJpaFqn(project, module, JpaAttributeAnnotation.AttributeOverrides),
        getJpaFqn(project, module, JpaAttributeAnnotation.AssociationOverride),
        getJpaFqn(project, module, JpaAttributeAnnotation.AssociationOverrides),
        getJpaFqn(project, module, JpaAttributeAnnotation.CollectionTable),
        "org.hibernate.annotations.Fetch"
    )

}
