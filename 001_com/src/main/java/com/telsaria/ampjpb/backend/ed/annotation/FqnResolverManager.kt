package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampjpb.backend.ed.annotation.attr.AnnotationDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.ClassFqnDescriptor
import com.telsaria.ampjpb.backend.ed.annotation.attr.EnumDescriptor
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * One instance per project; the work is delegated to the FqnResolverProvider service of that same
 * project.
 */
@Service(Service.Level.PROJECT)
class FqnResolverManager(val project: Project) {
    /**
     * The provider is looked up on every call, so an overriding provider registered for the
     * project is picked up here.
     */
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
            return project.getService(FqnResolverManager::class.java)
        }
    }
}
