/*
 * Represents one Groovy build-script dependency call, such as implementation 'g:a:1.0', as a
 * DeclaredDependency whose fields are parsed from the call on each read. invoke is the only way to
 * build one and rejects calls without parseable coordinates, and the call is held through a smart
 * pointer.
 */
package com.telsaria.ampsbb.dependency.gradle.model.groovy

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DependencyScope
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.plugins.groovy.lang.psi.api.statements.expressions.GrMethodCall

class GradleDeclaredDependencyGroovy private constructor(expression: GrMethodCall) : DeclaredDependency {

    companion object {

        /**
         * Returns null when no coordinates can be parsed, so every instance handed out starts with
         * coordinates that artifactId and version can read.
         */
        operator fun invoke(expression: GrMethodCall): GradleDeclaredDependencyGroovy? {
            return expression.cachedValue {
                GradleDeclaredDependencyGroovy(expression).takeIf { it.valid }
            }
        }

        private fun getScope(call: GrMethodCall): DependencyScope = call.cachedValue {
            // Scope is the call's method name; the !! assertions throw when the call has no method
            // name.
            GradleDependencyScope(call.callReference!!.methodName!!)
        }

        private fun getCoordinatesArgument(call: GrMethodCall): String? = call.cachedValue {
            GroovyBuildScriptHelper.getDependencyCoordinates(call)
        }
    }

    private val expressionPointer: SmartPsiElementPointer<GrMethodCall> = SmartPointerManager.createPointer(expression)

    /**
     * Throws once the pointed-to element no longer exists.
     */
    val expression: GrMethodCall
        get() = runReadAction { expressionPointer.element }
            ?: throw RuntimeException("Expression is outdated")

    private val coordinatesArgument: String?
        get() = getCoordinatesArgument(expression)

    override val groupId: String?
        get() = coordinatesArgument?.split(':')?.firstOrNull()

    /**
     * For g:a:1.0 this is a; with no colon the whole string is returned.
     */
    override val artifactId: String
        get() {
            val coordinates = coordinatesArgument ?: throw IllegalStateException()
            return coordinates.split(':').getOrNull(1) ?: coordinates
        }

    override val version: String?
        get() = (coordinatesArgument ?: throw IllegalStateException())
            .split(':').getOrNull(2)

    override val scope: DependencyScope
        get() = getScope(expression)

    private val valid: Boolean
        get() = coordinatesArgument != null

    override fun equals(other: Any?): Boolean {
        return other is DeclaredDependency && isEquivalent(other)
    }

    /**
     * Uses artifactId alone, so dependencies that are equal by isEquivalent must share artifactId
     * to hash alike.
     */
    override fun hashCode(): Int = artifactId.hashCode()
}
