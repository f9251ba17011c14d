/*
 * Names two persistence classes, Converter and AttributeConverter, and resolves their fully
 * qualified names per module.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.FqnResolverManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

enum class JpaClass : ClassFqnDescriptor {
    Converter,
    AttributeConverter;

    override val vendor: Annotation.Vendor = Annotation.Vendor.JAVAX_JAKARTA_PERSISTENCE

    override fun getFqn(project: Project, module: Module?): String {
        // Lookup goes through the project's FqnResolverManager with the module and constant, not a
        // fixed string.
        return FqnResolverManager.getInstance(project).resolveClassFqn(module, this)
    }
}
