/*
 * Vendor-tagged descriptor for a class name. It has no default lookup, so each implementer must
 * supply its own name.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface ClassFqnDescriptor : FqnDescriptor {
    val vendor: Annotation.Vendor

    override fun getFqn(project: Project, module: Module?): String
}
