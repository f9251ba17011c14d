/*
 * Holds a named query's name, query text and lock mode, with value equality over all three fields.
 * It can turn itself into a NamedQuery annotation line for generated source.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.backend.ed.annotation.Annotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEnum
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import java.io.Serializable

class NamedQuery(
        var name: String,
        var query: String,
        var lockMode: LockModeType = LockModeType.NONE
) : Serializable {

    /**
     * This copies the three fields into a new instance, so the copy can be edited without changing
     * the source.
     */
    constructor(query: NamedQuery) : this(query.name, query.query,
            query.lockMode)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NamedQuery

        if (name != other.name) return false
        if (query != other.query) return false
        if (lockMode != other.lockMode) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + query.hashCode()
        result = 31 * result + lockMode.hashCode()
        return result
    }

    /**
     * The line is indented by four spaces, and the "@" is added only for the JAVA strategy. For
     * name "q", query "select e" and lock mode READ, this gives `    @<NamedQuery fqn>(name = "q",
     * query = "select e", lockMode = <LockModeType fqn>.READ)`.
     */
    fun toAnnotation(project: Project, module: Module?, strategy: Annotation.GenerationStrategy): String {
        val annotationChar = if (strategy === Annotation.GenerationStrategy.JAVA) "@" else ""
        var result = "    " + annotationChar +
                JpaEntityAnnotation.NamedQuery.getFqn(project, module) +
                "(name = \"" + name + "\", query = \"" + query + "\""
        // The lockMode argument is left out for NONE, the default value of the constructor.
        if (lockMode != LockModeType.NONE)
            result += ", lockMode = " +
                    JpaEnum.LockModeType.getFqn(project, module) +
                    "." + lockMode.name
        result += ")"
        return result
    }
}
