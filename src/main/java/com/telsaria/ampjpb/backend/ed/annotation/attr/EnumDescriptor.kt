/*
 * Adds resolution of the qualified name of a single named enum entry, per project and module.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

interface EnumDescriptor : ClassFqnDescriptor {

    fun getEnumEntryFqn(project: Project, module: Module?, entry: String): String
}
