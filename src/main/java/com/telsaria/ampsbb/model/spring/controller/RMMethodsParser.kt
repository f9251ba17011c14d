/*
 * Works out which HTTP request methods an annotation implies and appends them to those already
 * collected. For most annotations the method comes from the annotation's qualified name. For
 * RequestMapping and HttpExchange it comes from the method attribute instead, which may hold an
 * array, a bare constant or a qualified reference. A reference counts only if it resolves to a
 * constant of Spring's RequestMethod enum.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.intellij.psi.PsiEnumConstant
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getQualifiedChain

internal class RMMethodsParser(next: RequestMappingUAnnotationParser? = null) : RequestMappingUAnnotationParser(next) {

    override fun doParse(uAnnotation: UAnnotation, prevResult: RequestMapping): RequestMapping {
        // The new methods are appended, so methods already in prevResult are kept.
        return prevResult.copy(method = prevResult.method + parseRequestMethods(uAnnotation))
    }

    private fun parseRequestMethods(uAnnotation: UAnnotation): List<RequestMethod> {
        // Any other name, such as GetMapping, is passed to fromSpringMappingAnnotationName, and a
        // null name or one it does not map gives an empty list.
        return if (uAnnotation.qualifiedName != "org.springframework.web.bind.annotation.RequestMapping"
            && uAnnotation.qualifiedName != "org.springframework.web.service.annotation.HttpExchange"
        ) {
            uAnnotation.qualifiedName?.let { RequestMethod.fromSpringMappingAnnotationName(it) }?.let { listOf(it) }
                ?: emptyList()
        } else {
            val uExpression = uAnnotation.findAttributeValue("method")
            parseRequestMapping(uExpression)
        }
    }

    /**
     * Handles each shape the method attribute can take. An array initializer arrives as a call
     * expression. A plain GET is a simple name. RequestMethod.GET is a qualified reference, and
     * its selector is parsed again.
     */
    private fun parseRequestMapping(uExpression: UExpression?): List<RequestMethod> {
        return when (uExpression) {
            is UCallExpression -> parseRequestMethods(uExpression)
            is USimpleNameReferenceExpression -> {
                toRequestMethod(uExpression)
                    ?.let { listOf(it) }
                    ?: emptyList()
            }
            is UQualifiedReferenceExpression -> {
                uExpression.selector.let(::parseRequestMapping)
            }
            else -> emptyList()
        }
    }

    private fun parseRequestMethods(callExpression: UCallExpression): List<RequestMethod> {
        // Flattening each argument's qualified chain turns both GET and RequestMethod.GET into
        // simple names; the receiver RequestMethod resolves to a class rather than an enum
        // constant, so toRequestMethod drops it.
        return callExpression.valueArguments.asSequence()
            .flatMap { it.getQualifiedChain() }
            .filterIsInstance<USimpleNameReferenceExpression>()
            .mapNotNull(::toRequestMethod)
            .toList()
    }

    private fun toRequestMethod(expression: USimpleNameReferenceExpression): RequestMethod? {
        // Resolving the name stops a local constant that only shares the name from counting.
        val enumConstant = expression.resolve() as? PsiEnumConstant
        return if (enumConstant != null
            && enumConstant.containingClass?.qualifiedName == "org.springframework.web.bind.annotation.RequestMethod"
        ) {
            RequestMethod.fromSpringConstantName(enumConstant.name)
        } else {
            null
        }
    }
}
