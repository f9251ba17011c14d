/*
 * Collects, from one UAST file, the string literals that give script paths in Spring's
 * org.springframework.test.context.jdbc.Sql annotation. visitFile walks every class, recursing
 * into inner classes, and visitAnnotation checks the annotations on each class and its methods.
 * Matching literals are appended to uInjectHostsElements, which keeps growing across visits, so
 * one instance serves one file. Only literals whose type is a CharSequence and whose source PSI is
 * physical are kept.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampsbb.util.isCharSequence
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFile
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastCallKind
import org.jetbrains.uast.expressions.UInjectionHost

class SqlFilePathFinder {

    val uInjectHostsElements = mutableListOf<UInjectionHost>()

    fun visitFile(node: UFile): Boolean {
        node.classes.forEach(::visitClass)

        return true
    }

    fun visitClass(node: UClass): Boolean {
        node.uAnnotations.forEach(::visitAnnotation)
        node.methods.forEach(::visitMethod)
        node.innerClasses.forEach(::visitClass)

        return false
    }

    fun visitMethod(node: UMethod): Boolean {
        node.uAnnotations.forEach(::visitAnnotation)

        return true
    }

    fun visitAnnotation(node: UAnnotation): Boolean {
        // Matching is by fully qualified name, so other annotations named Sql are ignored.
        if (node.qualifiedName != "org.springframework.test.context.jdbc.Sql") {
            return true
        }
        uInjectHostsElements.addAll(
            findAllInjectionHostElements(node)
                .filter { it.expressionType?.isCharSequence() ?: false }
                .filter { it.sourcePsi?.isPhysical ?: false }
        )

        return true
    }

    /**
     * Tries the default attribute, then value, then scripts, and the first one that yields a
     * non-null list wins. An array holding no literals still ends the search, with an empty list.
     */
    fun findAllInjectionHostElements(uAnnotation: UAnnotation): List<UInjectionHost> =
        getAllInjectionHostFromAttributeValueInAnnotation(uAnnotation, null) ?:
        getAllInjectionHostFromAttributeValueInAnnotation(uAnnotation, "value") ?:
        getAllInjectionHostFromAttributeValueInAnnotation(uAnnotation, "scripts") ?:
        emptyList()

    private fun getAllInjectionHostFromAttributeValueInAnnotation(uAnnotation: UAnnotation,
                                                                  attributeName: String?): List<UInjectionHost>? {
        val attributeValue: UExpression? = uAnnotation.findAttributeValue(attributeName)
        return when (attributeValue) {
            null -> {
                null
            }
            is UInjectionHost -> listOf(attributeValue)
            is UCallExpression -> {
                // Only a non-empty array initializer yields a list, keeping just its literal
                // elements; an empty array or any other call gives null, so the next attribute is
                // tried.
                if (attributeValue.valueArguments.isNotEmpty()) {
                    if (attributeValue.kind == UastCallKind.NESTED_ARRAY_INITIALIZER) {
                        attributeValue.valueArguments.filterIsInstance<UInjectionHost>()
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            else -> {
                null
            }
        }
    }
}
