/*
 * Creates references from the path-variable placeholders in the value or path strings of
 * request-mapping annotations to PathVariableDeclarationReference objects. The pattern picks
 * string hosts in those annotation attributes. For each host, the provider widens to the enclosing
 * argument and reads it as a partially known concatenation. It then runs the placeholder regex
 * over the known text and maps each captured name back to a range inside the host. Matches whose
 * range cannot be mapped are dropped.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.service.PathVariableService
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.uast.UExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReference
import com.intellij.psi.UastInjectionHostReferenceProvider
import com.intellij.psi.util.PartiallyKnownString
import com.intellij.util.ProcessingContext
import kotlin.text.MatchGroup
import org.jetbrains.uast.UBinaryExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UNamedExpression
import org.jetbrains.uast.UVariable
import org.jetbrains.uast.UastBinaryOperator
import org.jetbrains.uast.expressions.UStringConcatenationsFacade
import org.jetbrains.uast.withContainingElements

class RequestMappingReferenceProvider : UastInjectionHostReferenceProvider() {
    companion object {
        /**
         * Matches injection-host expressions passed as the value or path attribute of any
         * annotation whose qualified name is in requestMappingAnnotations.
         */
        val pattern: UExpressionPattern<UExpression, *> = UastPatterns.injectionHostUExpression()
                .annotationParams(
                        UastPatterns.uAnnotationQualifiedNamePattern(StandardPatterns.string().oneOf(SpringClasses.ControllerAnnotations.requestMappingAnnotations)),
                        StandardPatterns.string().oneOf(listOf("value", "path"))
                )

        /**
         * Checks only the expression itself and its direct container. It returns the first whose
         * parent is a call, named argument or variable, or which is an assignment under a binary
         * expression, and null if neither qualifies. For "/a" + "/{id}", the literal "/a" has the
         * plus expression as its parent, so the plus expression is chosen instead.
         */
        fun getContextExpression(uExpression: UExpression): UExpression? {
            //exclude array-like @RequestMapping("path", "path2")
            //therefore contextExpression is uExpression or the nearest argument (but not array like "path1", "path2")

            val closest = uExpression.withContainingElements
                    .take(2)
                    .firstOrNull {
                        val parent = it.uastParent
                        (parent is UCallExpression || parent is UNamedExpression || parent is UVariable)
                                || parent is UBinaryExpression && (it as? UBinaryExpression)?.operator == UastBinaryOperator.ASSIGN
                    }
            return closest as? UExpression
        }

        /**
         * Offsets of the match refer to concatenationOfKnown. A group starting at 4 with value
         * "id" gives the range 4 to 6 before it is mapped into the host. The result is null when
         * mapping fails.
         */
        fun MatchGroup.correctTextRange(host: PsiElement, knownString: PartiallyKnownString): TextRange? {
            val startOffset = this.range.first
            val endOffset = this.value.length + startOffset
            val range = TextRange.create(startOffset, endOffset)
            return knownString.mapRangeToHostRange(host, range)
        }
    }

    override fun getReferencesForInjectionHost(uExpression: UExpression,
                                               host: PsiLanguageInjectionHost,
                                               context: ProcessingContext): Array<out PsiReference> {
        val contextExpression = getContextExpression(uExpression)
        // If no concatenation facade can be built, no references are produced.
        val facade = UStringConcatenationsFacade.createFromUExpression(contextExpression)
                ?: return PsiReference.EMPTY_ARRAY

        val knownString = facade.asPartiallyKnownString() ?: return PsiReference.EMPTY_ARRAY

        // Placeholders are searched in the known parts joined, the same text whose offsets
        // mapRangeToHostRange takes, so a placeholder in a later part maps into its own literal.
        val path = knownString.concatenationOfKnown

        // Group 1 holds the placeholder name. Each occurrence yields its own reference, so a
        // repeated name gets one reference per occurrence.
        return PathVariableService.PATH_VARIABLE_PATTERN.findAll(path)
                .mapNotNull {
                    val placeholderGroup = it.groups[1] ?: return@mapNotNull null
                    val name = placeholderGroup.value

                    val range = placeholderGroup.correctTextRange(host, knownString)
                            ?: return@mapNotNull null

                    PathVariableDeclarationReference(host, range, name)
                }
                .toList().toTypedArray()
    }

}
