/*
 * Vendor-tagged annotation descriptor. By default its qualified name comes from the project's
 * resolver manager for the given module, which picks the vendor-specific resolver.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface AnnotationDescriptor : FqnDescriptor {
    val vendor: Annotation.Vendor

    override fun getFqn(project: Project, module: Module?): String {
        return FqnResolverManager.getInstance(project).resolveAnnotationFqn(module, this)
    }

}
