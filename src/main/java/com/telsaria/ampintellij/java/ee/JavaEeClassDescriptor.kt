/*
 * Holds an EE class name relative to its root package and turns it into a fully qualified name
 * under javax or jakarta. For className "persistence.Entity" the candidates are
 * "jakarta.persistence.Entity" and "javax.persistence.Entity". getFqn always returns a name,
 * choosing javax when that class is found in the libraries and jakarta otherwise. getFqnOptional
 * returns the first candidate found, or empty when neither is found.
 */
package com.telsaria.ampintellij.java.ee

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampjpb.backend.ed.annotation.attr.FqnDescriptor
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.util.Optional

@JvmInline
value class JavaEeClassDescriptor(val className: String) : FqnDescriptor {
    override fun getFqn(project: Project, module: Module?): String {
        return RootEePackage.getFqn(project, module, className)
    }

    override fun getFqnOptional(project: Project, module: Module?): Optional<String> {
        // Candidates come in enum order, jakarta before javax, so jakarta wins when both are on
        // the classpath, unlike getFqn, which prefers javax.
        val fqn = getAllPossibleFqns().firstOrNull { HProjectUtils.isClassAvailableInLibraries(project, module, it) }
        return Optional.ofNullable(fqn)
    }

    override fun getAllPossibleFqns(): Set<String> {
        return RootEePackage.values().asSequence()
            .map { it.createFqn(className) }
            .toSet()
    }

    private enum class RootEePackage : PgKeepClassMembers {
        jakarta,
        javax;

        fun createFqn(className: String): String {
            // The constant's name is the root package, e.g. javax + "servlet.Filter" gives
            // "javax.servlet.Filter".
            return "$name.$className"
        }

        companion object {
            fun getFqn(project: Project, module: Module?, className: String): String {
                val javaxFqn = javax.createFqn(className)
                return if (HProjectUtils.isClassAvailableInLibraries(project, module, javaxFqn)) {
                    javaxFqn
                } else {
                    // Fallback with no library check, so the jakarta name is returned even when
                    // that class is absent.
                    jakarta.createFqn(className)
                }
            }
        }
    }
}
