/*
 * Resolves the fully qualified name of an annotation or class for a project and an optional
 * module. The Optional variant always wraps getFqn's result. getAllPossibleFqns throws
 * UnsupportedOperationException unless an implementer overrides it.
 */
package com.telsaria.ampjpb.backend.ed.annotation.attr

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.util.Optional

interface FqnDescriptor {

    fun getFqn(project: Project, module: Module?): String

    fun getFqnOptional(project: Project, module: Module?): Optional<String> {
        return Optional.of(getFqn(project, module))
    }

    /**
     * Is left only for compatibility with Amplicode
     */
    @Deprecated("Is left only for compatibility with Amplicode", ReplaceWith("getFqn(Project, Module)"))
    fun getFqn(project: Project): String {
        return getFqn(project, null)
    }

    /**
     * Returns set of all possible class FQNs.
     */
    fun getAllPossibleFqns(): Set<String> = throw UnsupportedOperationException()
}
