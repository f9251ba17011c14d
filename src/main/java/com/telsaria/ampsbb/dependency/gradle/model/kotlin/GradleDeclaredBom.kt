/*
 * Wraps a call expression from a Kotlin build script as a BOM declaration. Group, artifact and
 * version come from the literal prefix of its first string argument. The PSI element is held
 * through a smart pointer and resolved again under a read action on every access. The coordinate
 * getters require valid, which needs at least two colon-separated parts. Instances come only from
 * the companion invoke, which returns null when that check fails.
 */
package com.telsaria.ampsbb.dependency.gradle.model.kotlin

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtStringTemplateEntryWithExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

class GradleDeclaredBomKt private constructor(expression: KtCallExpression) : DeclaredBom {

    /**
     * A smart pointer keeps the wrapper usable after the script is reparsed, as long as the call
     * still exists.
     */
    private val expressionPointer: SmartPsiElementPointer<KtCallExpression> = SmartPointerManager.createPointer(expression)

    /**
     * Throws RuntimeException once the pointer no longer resolves, so every coordinate getter can
     * throw after the call is removed from the script.
     */
    val expression: KtCallExpression
        get() = runReadAction {
            expressionPointer.element
        } ?: throw RuntimeException("Expression is outdated")

    private val coordinatesArgument: KtStringTemplateExpression? get() = getCoordinatesArgument(expression)

    // Only the literal text before the first interpolated entry is taken into account
    private val coordinatesLiteralParts: List<String>
        get() = runReadAction {
            val coordinatesArgument = coordinatesArgument
                ?: return@runReadAction emptyList<String>()

            // Example: the template "g:bom:${v}" keeps the entries "g:bom:", which splits to ["g",
            // "bom", ""], so version becomes the empty string.
            coordinatesArgument.entries
                .takeWhile { it !is KtStringTemplateEntryWithExpression }
                .joinToString(separator = "") { it.text }
                .split(':')
                .toList()
        }

    override val groupId: String
        get() {
            // require throws IllegalArgumentException when fewer than two parts were found.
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

            return coordinatesLiteralParts.getOrNull(2) ?: "todo"
        }

    /**
     * No string argument gives an empty list, and "g" alone gives one part, so both are invalid.
     */
    val valid: Boolean
        get() = coordinatesLiteralParts.size >= 2

    companion object {
        /**
         * Returns null instead of an instance whose getters would fail the require checks.
         */
        operator fun invoke(expression: KtCallExpression): GradleDeclaredBomKt? = expression.cachedValue {
            GradleDeclaredBomKt(expression).takeIf { it.valid }
        }

        private fun getCoordinatesArgument(callExpression: KtCallExpression): KtStringTemplateExpression? =
            callExpression.cachedValue {
                // Only the first argument counts, and only when it is a string template; a
                // variable or a call gives null.
                callExpression.valueArguments.firstOrNull()?.let { it.getArgumentExpression() as? KtStringTemplateExpression }
            }
    }
}
