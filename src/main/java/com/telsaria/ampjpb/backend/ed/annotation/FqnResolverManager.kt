/*
 * Project-level service that turns annotation, enum and class descriptors into fully qualified
 * names. Each method asks the project's FqnResolverProvider for the resolver matching the module
 * and descriptor, then lets that resolver compute the name, so lookup order and failure on no
 * match come from the provider. The top-level helpers build names straight from a descriptor or
 * choose the persistence package prefix for a module.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import com.telsaria.ampjpb.util.HProjectUtils

@Service(Service.Level.PROJECT)
class FqnResolverManager(val project: Project) {
    fun resolveAnnotationFqn(module: Module?, annotation: AnnotationDescriptor): String {
        return FqnResolverProvider.getInstance(project).getAnnotationFqnResolver(module, annotation).resolveFqn(annotation)
    }

    fun resolveEnumFqn(module: Module?, descriptor: EnumDescriptor): String {
        return FqnResolverProvider.getInstance(project).getEnumFqnResolver(module, descriptor).resolveFqn(descriptor)
    }

    fun resolveClassFqn(module: Module?, descriptor: ClassFqnDescriptor): String {
        return FqnResolverProvider.getInstance(project).getClassFqnResolver(module, descriptor).resolveFqn(descriptor)
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FqnResolverManager {
            // Registered at project level, so each project holds its own instance.
            return project.getService(FqnResolverManager::class.java)
        }
    }
}

/**
 * Bypasses the manager and delegates straight to the descriptor's own getFqn.
 */
fun Project.getJpaFqn(module: Module?, descriptor: FqnDescriptor): String = descriptor.getFqn(this, module)

/** The same as [Project.getJpaFqn], for callers that pass the project first. */
@JvmName("getJpaFqnOf")
fun getJpaFqn(project: Project, module: Module?, descriptor: FqnDescriptor): String = project.getJpaFqn(module, descriptor)

/**
 * Example: if HProjectUtils reports a Jakarta project for the module, the result is
 * jakarta.persistence; otherwise javax.persistence.
 */
fun Project.getJpaPrefix(module: Module?): String = if (HProjectUtils.isJakartaProject(this, module)) "jakarta.persistence" else "javax.persistence"
