/*
 * Lists class-level persistence annotations and gives two views of their qualified names.
 * getAllPossibleFqns needs no project and returns the name under both packages. getAllFqns
 * resolves the name through getFqn for every module and for the project itself. It removes
 * duplicates, so a project whose modules all resolve to one package yields a single name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.backend.ed.annotation.Annotation

/**
 * The persistence annotations of a class (entity, embeddable, mapped superclass, table, queries...).
 * Each constant name is the simple annotation name under the javax or jakarta persistence packages.
 */
enum class JpaEntityAnnotation : AnnotationDescriptor {
    Entity,
    Embeddable,
    MappedSuperclass,
    Table,
    UniqueConstraint,
    Index,
    Inheritance,
    DiscriminatorColumn,
    DiscriminatorValue,
    PrimaryKeyJoinColumn,
    PrimaryKeyJoinColumns,
    IdClass,
    EntityListeners,
    NamedQuery,
    NamedQueries,
    NamedEntityGraph,
    NamedEntityGraphs,
    ;

    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE

    /** The annotation's name under both persistence packages. */
    override fun getAllPossibleFqns(): Set<String> = setOf("jakarta.persistence.$name", "javax.persistence.$name")

    /** The annotation's name as each module of the project resolves it (and as the project does). */
    fun getAllFqns(project: Project): Set<String> =
        (ModuleManager.getInstance(project).modules.map { getFqn(project, it) } + getFqn(project, null)).toSet()
}
