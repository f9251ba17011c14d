/*
 * Represents one `mavenBom` import call as a `DeclaredBom`. It holds the call through a smart
 * pointer and, on each access, re-derives the coordinates by splitting the call's dependency
 * string on ':'. Instances come only from `invoke`, which caches the result per call expression
 * and returns null when the coordinates have fewer than two parts.
 */
package com.telsaria.ampsbb.dependency.gradle.model.groovy

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall

class GradleDeclaredBomGroovy private constructor(
    expression: GrMethodCall
) : DeclaredBom {

    /**
     * A smart pointer keeps track of the call across PSI reparses; the element is resolved again
     * under a read action on each access.
     */
    private val expressionPointer: SmartPsiElementPointer<GrMethodCall> =
        SmartPointerManager.createPointer(expression)

    /**
     * Throws once the pointed-to call no longer exists.
     */
    val expression: GrMethodCall
        get() = runReadAction { expressionPointer.element } ?: throw RuntimeException("Expression is outdated")

    /**
     * For "g:a:1" this gives [g, a, 1]. A null dependency string gives an empty list, which makes
     * `valid` false.
     */
    private val coordinatesLiteralParts: List<String> get() = expression
        .toDependency()?.split(':')?.toList() ?: emptyList()

    override val groupId: String
        get() {
            require(valid)
            return coordinatesLiteralParts[0]
        }

    override val artifactId: String
        get() {
            require(valid)
            return coordinatesLiteralParts[1]
        }

    override val version: String
        get() {
            require(valid)
            // For "g:a" the groupId is g, the artifactId is a, and the version is the literal
            // fallback.
            return coordinatesLiteralParts.getOrNull(2) ?: "todo"
        }

    val valid: Boolean
        get() = coordinatesLiteralParts.size >= 2

    override fun isEquivalent(other: DeclaredBom): Boolean {
        return super.isEquivalent(other)
    }

    companion object {
        operator fun invoke(expression: GrMethodCall) = expression.cachedValue {
            GradleDeclaredBomGroovy(expression).takeIf { it.valid }
        }
    }
}
