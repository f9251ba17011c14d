/*
 * Extension helpers that convert a type to Kotlin through the project's
 * PlatformSpecificTypeProvider and test a type against a list of base types. A base type matches
 * either by its own name or by the name of its Kotlin counterpart. Each check returns true on the
 * first match and false when no base type is given. The String overloads turn each name into a
 * type and delegate to the PsiType overloads.
 */
package com.telsaria.ampsbb.type

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.codeInspection.isInheritorOf
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import org.jetbrains.kotlin.idea.KotlinLanguage

/**
 * Forwards the nullable flag, which defaults to false, along with the Kotlin language to the
 * provider.
 */
fun PsiType.kotlinType(project: Project, nullable: Boolean = false) : PsiType =
        PlatformSpecificTypeProvider.getInstance(project).getPlatformSpecificType(KotlinLanguage.INSTANCE, this, nullable)

fun String.kotlinType(project: Project, nullable: Boolean = false) : PsiType =
        PlatformSpecificTypeProvider.getInstance(project).getPlatformSpecificType(KotlinLanguage.INSTANCE, this.toPsiType(project), nullable)

fun PsiType.isSameJavaOrKotlinType(project: Project, vararg baseTypes : PsiType) : Boolean {
    for (baseType in baseTypes) {
        val classFqn = Fqn.ofType(this).externalFullName
        val baseFqn = Fqn.ofType(baseType).externalFullName
        // On a name mismatch the base type is mapped to Kotlin and compared again, so a receiver
        // named by the Kotlin counterpart still matches a Java base type.
        if (classFqn != baseFqn) {
            val kotlinType = baseType.kotlinType(project)
            val kotlinFqnFqn = Fqn.ofType(kotlinType).externalFullName
            if (classFqn == kotlinFqnFqn) {
                return true
            }
        } else {
            return true
        }
    }
    return false
}

fun PsiType.isSameJavaOrKotlinType(project: Project, vararg baseTypes : String) : Boolean {
    for (baseType in baseTypes) {
        if (this.isSameJavaOrKotlinType(project, baseType.toPsiType(project))) {
            return true
        }
    }
    return false
}

fun PsiType.isInheritorOfJavaOrKotlinType(project: Project, vararg baseTypes : PsiType) : Boolean {
    for (baseType in baseTypes) {
        val baseFqn = Fqn.ofType(baseType).externalFullName
        // Uses the same two steps as the equality check, but tests inheritance, first from the
        // base name and then from its Kotlin-mapped name.
        if (!this.isInheritorOf(baseFqn)) {
            val kotlinType = baseType.kotlinType(project)
            val kotlinFqnFqn = Fqn.ofType(kotlinType).externalFullName
            if (this.isInheritorOf(kotlinFqnFqn)) {
                return true
            }
        } else {
            return true
        }
    }
    return false
}

fun PsiType.isInheritorOfJavaOrKotlinType(project: Project, vararg baseTypes : String) : Boolean {
    for (baseType in baseTypes) {
        if (this.isInheritorOfJavaOrKotlinType(project, baseType.toPsiType(project))) {
            return true
        }
    }
    return false
}
