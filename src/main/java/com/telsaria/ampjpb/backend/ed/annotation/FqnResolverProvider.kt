/*
 * Supplies a resolver for each descriptor kind by scanning an ordered list and taking the first
 * resolver that accepts the descriptor. The lists and lookup methods are open, so a subclass can
 * change which resolvers are tried and in what order. FqnResolverManager reaches this class
 * through getInstance for every resolution it performs.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

open class FqnResolverProvider(val project: Project) {
    /**
     * Order matters: when several resolvers accept the same descriptor, the earlier one in this
     * list wins.
     */
    open val annotationResolvers: List<AnnotationFqnResolver> = listOf(
        JavaxValidationAnnotationFqnResolver(),
        JavaxPersistenceAnnotationFqnResolver(),
        HibernateValidationAnnotationFqnResolver(),
        HibernateEnversAnnotationFqnResolver(),
        HibernateAnnotationFqnResolver(),
        SpringDataAnnotationFqnResolver()
    )

    open val enumResolvers: List<EnumFqnResolver> = listOf(
        JavaxEnumFqnResolver()
    )

    open val classResolvers: List<ClassFqnResolver> = listOf(
        JavaxClassFqnResolver()
    )

    open fun getAnnotationFqnResolver(
        module: Module?,
        annotation: AnnotationDescriptor
    ): AnnotationFqnResolver {
        // first throws NoSuchElementException when no resolver in the list accepts the annotation;
        // the enum and class lookups below behave the same way.
        return annotationResolvers.first { it.isAcceptable(annotation) }
    }

    open fun getEnumFqnResolver(module: Module?, descriptor: EnumDescriptor): EnumFqnResolver {
        return enumResolvers.first { it.isAcceptable(descriptor) }
    }

    open fun getClassFqnResolver(module: Module?, descriptor: ClassFqnDescriptor): ClassFqnResolver {
        return classResolvers.first { it.isAcceptable(descriptor) }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): FqnResolverProvider {
            // Fetched from the project's service container on each call rather than cached here.
            return project.getService(FqnResolverProvider::class.java)
        }
    }
}
