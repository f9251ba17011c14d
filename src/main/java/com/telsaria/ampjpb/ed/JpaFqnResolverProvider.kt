/*
 * Picks the fully-qualified-name resolver for an annotation, enum or class descriptor, adding
 * Jakarta resolvers to the inherited lists. For validation or persistence descriptors, each lookup
 * scans its list for the first resolver that passes the project's Jakarta filter and accepts the
 * descriptor. If none matches, it falls back to the inherited choice, and other vendors go
 * straight to the parent. The lists are fixed at construction, so their order decides which
 * resolver wins.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationFqnResolver
import com.telsaria.ampjpb.backend.ed.annotation.ClassFqnResolver
import com.telsaria.ampjpb.backend.ed.annotation.EnumFqnResolver
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverProvider
import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

open class JpaFqnResolverProvider(project: Project) : FqnResolverProvider(project) {

    /**
     * Jakarta annotation resolvers sit ahead of the inherited ones, so firstOrNull tries them
     * first; the inherited ones still follow and win when the filter or isAcceptable rejects the
     * Jakarta ones.
     */
    override val annotationResolvers: List<AnnotationFqnResolver> = listOf(JakartaPersistenceAnnotationFqnResolver(), JakartaValidationAnnotationFqnResolver()) + super.annotationResolvers
    /**
     * Enum and class resolvers are appended after the inherited ones instead, so an inherited
     * resolver that passes the filter and accepts the descriptor takes precedence.
     */
    override val enumResolvers: List<EnumFqnResolver> = super.enumResolvers + JakartaEnumFqnResolver()
    override val classResolvers: List<ClassFqnResolver> = super.classResolvers + JakartaClassFqnResolver()

    // Jakarta projects use only the Jakarta resolvers, other projects only the non-Jakarta ones
    protected fun getFilter(module: Module?): (Any) -> Boolean {
        // getFilter is called once per candidate during the scans below, so this project check is
        // repeated for every resolver examined.
        return if (HProjectUtils.isJakartaProject(project, module)) {
            { it is JakartaFqnResolver }
        } else {
            { it !is JakartaFqnResolver }
        }
    }

    override fun getAnnotationFqnResolver(module: Module?, annotation: AnnotationDescriptor): AnnotationFqnResolver {
        return when(annotation.vendor) {
            Annotation.Vendor.JAVAX_JAKARTA_VALIDATION,
            Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE -> {
                // A null from the filtered scan, for example a Jakarta project whose Jakarta
                // resolvers all reject the descriptor, falls back to the parent's selection.
                getAnnotationResolver(module, annotation)
                    ?: super.getAnnotationFqnResolver(module, annotation)
            }
            else -> {
                super.getAnnotationFqnResolver(module, annotation)
            }
        }
    }

    override fun getEnumFqnResolver(module: Module?, descriptor: EnumDescriptor): EnumFqnResolver {
        return when(descriptor.vendor) {
            Annotation.Vendor.JAVAX_JAKARTA_VALIDATION,
            Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE -> {
                getEnumResolver(module, descriptor)
                    ?: super.getEnumFqnResolver(module, descriptor)
            }
            else -> {
                super.getEnumFqnResolver(module, descriptor)
            }
        }
    }

    override fun getClassFqnResolver(module: Module?, descriptor: ClassFqnDescriptor): ClassFqnResolver {
        return when(descriptor.vendor) {
            Annotation.Vendor.JAVAX_JAKARTA_VALIDATION,
            Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE -> {
                getClassResolver(module, descriptor)
                    ?: super.getClassFqnResolver(module, descriptor)
            }
            else -> {
                super.getClassFqnResolver(module, descriptor)
            }
        }
    }

    /**
     * Open so subclasses can change how an annotation resolver is picked; the enum and class
     * counterparts below are private.
     */
    protected open fun getAnnotationResolver(module: Module?, annotation: AnnotationDescriptor): AnnotationFqnResolver? {
        return annotationResolvers
            .firstOrNull { getFilter(module)(it) && it.isAcceptable(annotation) }
    }

    private fun getEnumResolver(module: Module?, descriptor: EnumDescriptor): EnumFqnResolver? {
        return enumResolvers
            .firstOrNull { getFilter(module)(it) && it.isAcceptable(descriptor) }
    }

    private fun getClassResolver(module: Module?, descriptor: ClassFqnDescriptor): ClassFqnResolver? {
        return classResolvers
            .firstOrNull { getFilter(module)(it) && it.isAcceptable(descriptor) }
    }
}
