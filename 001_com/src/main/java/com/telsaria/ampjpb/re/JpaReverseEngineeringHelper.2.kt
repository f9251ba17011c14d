package com.telsaria.ampjpb.re

import com.telsaria.ampjpb.liquibase.ns.PhysicalNamingStrategy
import com.intellij.openapi.project.Project
import liquibase.structure.core.Relation

/**
 * Delegates to the project's physical naming strategy, so a logical name can match a physical
 * table name that differs in form.
 */
fun Relation.equalsByName(name: String, project: Project): Boolean {
    return PhysicalNamingStrategy.getInstance(project).compareLogicalWithPhysicalTableNames(name, this.name)
}
