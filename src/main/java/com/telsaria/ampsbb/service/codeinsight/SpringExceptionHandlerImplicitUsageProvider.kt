/*
 * Treats @ExceptionHandler methods as implicitly used only when the base check accepts them and
 * their enclosing class is itself annotated with one of four controller or controller-advice
 * annotations.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getParentOfType

class SpringExceptionHandlerImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UMethod::class.java)
    }

    override fun getAnnotationFqnList(): List<String> {
        return listOf("org.springframework.web.bind.annotation.ExceptionHandler")
    }

    override fun isAcceptableElement(uElement: UAnnotated): Boolean {
        // Only the class's own annotations are compared by name, so an annotation that is merely
        // meta-annotated with one of these does not qualify. A missing class yields null, and the
        // == true comparison turns that into false.
        return super.isAcceptableElement(uElement) &&
            uElement.getParentOfType<UClass>()?.uAnnotations?.any{ it.qualifiedName == "org.springframework.stereotype.Controller" ||
                it.qualifiedName == "org.springframework.web.bind.annotation.RestController" ||
                it.qualifiedName == "org.springframework.web.bind.annotation.ControllerAdvice" ||
                it.qualifiedName == "org.springframework.web.bind.annotation.RestControllerAdvice"
            } == true
    }
}
