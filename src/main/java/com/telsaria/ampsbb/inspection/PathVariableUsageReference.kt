/*
 * Resolves a path-variable name used at an injection host to the placeholder that declares it in
 * the enclosing method's request-mapping annotation. resolve goes from the host up to its method
 * through UAST and picks the first mapping annotation found. It reads that annotation's value or
 * path attribute and scans each string entry with the shared path-variable pattern. The first
 * placeholder whose captured name equals this reference's name becomes a PathVariablePsiElement
 * that points into that attribute; otherwise the result is null.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.service.PathVariableService
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * The host is also the element handed to PsiReferenceBase, so resolve starts its upward search
 * from it.
 */
class PathVariableUsageReference(val host: PsiLanguageInjectionHost, override val name: String) :
        PsiReferenceBase<PsiElement>(host), PathVariableReference {
    /**
     * The chain returns null when the host has no enclosing UAST method. The later steps run over
     * lazy sequences, so scanning stops at the first match.
     */
    override fun resolve(): PsiElement? = element
            .toUElement()
            ?.getParentOfType(UMethod::class.java)
            ?.javaPsi
            ?.let { method ->
                val valueAnnotation = SpringClasses.ControllerAnnotations.requestMappingAnnotations
                        .asSequence()
                        .mapNotNull { annotation -> method.getAnnotation(annotation) }
                        .firstOrNull()
                // Only the first annotation from requestMappingAnnotations that is present on the
                // method is used; any other mapping annotations are ignored.
                if (valueAnnotation == null) {
                    null
                } else {
                    // "value" wins, and "path" is read only when "value" is not declared; if
                    // neither is declared the value is null.
                    val pathAnnotationValues =
                            valueAnnotation.findDeclaredAttributeValue("value")
                                    ?: valueAnnotation.findDeclaredAttributeValue("path")
                    // Entries without a string value get a null key and are dropped by the filter.
                    // associateBy keeps only the last attribute among entries with equal strings.
                    AnnotationUtil.arrayAttributeValues(pathAnnotationValues)
                            .associateBy { AnnotationUtil.getStringAttributeValue(it) }
                            .entries
                            .asSequence()
                            .filter { it.key != null }
                            .flatMap { (mapping, attr) ->
                                PathVariableService.PATH_VARIABLE_PATTERN.findAll(mapping!!)
                                        .mapNotNull { matcher ->
                                            matcher.groups[1]?.let { variable ->
                                                val variableName = variable.value
                                                // Placeholders with other names are skipped: for
                                                // "/{org}/{id}" and name "id", org yields null and
                                                // id yields the element. The text search also
                                                // accepts a colon after the name, so "{id:\\d+}"
                                                // still matches.
                                                if (variableName == name) {
                                                    // The range covers only the name inside the braces,
                                                    // found in the attribute's own text: for "/{id}" it is
                                                    // 3 to 5, end exclusive, and in a concatenation it lies
                                                    // in the literal that holds the placeholder.
                                                    Regex("\\{" + Regex.escape(variableName) + "[}:]").find(attr.text)?.let {
                                                        val range = TextRange(it.range.first + 1, it.range.first + 1 + variableName.length)
                                                        PathVariablePsiElement(variableName, attr, range, valueAnnotation)
                                                    }
                                                } else {
                                                    null
                                                }
                                            }
                                        }
                            }
                            .firstOrNull()
                }
            }
}
