/*
 * Annotation backed by a descriptor. Its qualified name comes from the descriptor's project- and
 * module-aware lookup, and its display name is the descriptor's string form.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

abstract class AbstractDynamicAnnotation<T : AnnotationDescriptor>(
        val descriptor: T
): Annotation() {

    override fun getFqn(project: Project, module: Module?) = descriptor.getFqn(project, module)

    override fun getName(): String {
        return descriptor.toString()
    }
}
