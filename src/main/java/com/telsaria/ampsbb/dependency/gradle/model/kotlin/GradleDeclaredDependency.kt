/*
 * Wraps a call expression in a dependencies block as a declared dependency. The coordinate string
 * comes from KotlinBuildScriptHelper.getDependencyCoordinates and is split on colons to get group,
 * artifact and version. The scope is derived from the called function's name. The PSI element is
 * re-resolved through a smart pointer on each access. The companion invoke returns null when no
 * coordinate string is found.
 */
package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.dependency.gradle.model.GradleDependencyScope
import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DependencyScope
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.kotlin.psi.KtCallExpression

class GradleDeclaredDependencyKt private constructor(expression: KtCallExpression) : DeclaredDependency {

    private val expressionPointer: SmartPsiElementPointer<KtCallExpression> = SmartPointerManager.createPointer(expression)

    val expression: KtCallExpression
        get() = runReadAction {
            expressionPointer.element
        } ?: throw RuntimeException("Expression is outdated")

    private val coordinatesArgument: String?
        get() = getCoordinatesArgument(expression)

    /**
     * For "lib" with no colon, split gives ["lib"], so groupId is "lib" and artifactId below is
     * also "lib".
     */
    override val groupId: String?
        get() = coordinatesArgument?.split(':')?.firstOrNull()

    override val artifactId: String
        get() {
            // Throws IllegalStateException if the coordinates disappear after construction.
            val coordinates = coordinatesArgument ?: throw IllegalStateException()

            return coordinates.split(':').getOrNull(1) ?: coordinates
        }

    override val version: String?
        get() {
            val coordinates = coordinatesArgument ?: throw IllegalStateException()

            // "g:a" gives null and "g:a:v" gives "v"; any parts after the third are ignored.
            return coordinates.split(':').getOrNull(2)
        }

    /**
     * The scope name is the called function's name, for example implementation or
     * testImplementation.
     */
    override val scope: DependencyScope
        get() = getScope(expression)

    private val valid: Boolean
        get() = coordinatesArgument != null

    override fun equals(other: Any?): Boolean {
        // Any DeclaredDependency can compare equal, not only this class, so equality rests
        // entirely on isEquivalent.
        if (other !is DeclaredDependency) return false

        return isEquivalent(other)
    }

    /**
     * Only artifactId is hashed, so dependencies that differ in group or version still share a
     * hash code.
     */
    override fun hashCode(): Int = artifactId.hashCode()

    companion object {
        operator fun invoke(expression: KtCallExpression): GradleDeclaredDependencyKt? =
            expression.cachedValue {
                GradleDeclaredDependencyKt(expression).takeIf { it.valid }
            }

        private fun getScope(callExpression: KtCallExpression): DependencyScope = callExpression.cachedValue {
            GradleDependencyScope(callExpression.callName())
        }

        private fun getCoordinatesArgument(callExpression: KtCallExpression): String? =
            callExpression.cachedValue {
                KotlinBuildScriptHelper.getDependencyCoordinates(callExpression)
            }
    }
}
