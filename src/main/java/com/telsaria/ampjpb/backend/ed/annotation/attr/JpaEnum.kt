/*
 * Lists persistence enums whose qualified names depend on the project and module. getFqn asks the
 * FqnResolverManager for the enum's own name. getEnumEntryFqn asks the FqnResolverProvider for the
 * module's enum resolver and resolves one entry through it. A null module is passed on unchanged
 * to both services.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManager
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * Enums of the persistence API; each constant name is the simple enum name under the javax or
 * jakarta persistence package.
 */
enum class JpaEnum : EnumDescriptor {
    CascadeType,
    DiscriminatorType,
    EnumType,
    FetchType,
    GenerationType,
    InheritanceType,
    LockModeType,
    TemporalType,
    ;

    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE

    override fun getFqn(project: Project, module: Module?): String =
        FqnResolverManager.getInstance(project).resolveEnumFqn(module, this)

    override fun getEnumEntryFqn(project: Project, module: Module?, entry: String): String =
        FqnResolverProvider.getInstance(project).getEnumFqnResolver(module, this).resolveEnumEntryFqn(this, entry)
}
