// Stand-in for the IntelliJ Platform's Kotlin entry points to UAST patterns.
@file:JvmName("UastPatternsKt")

package com.intellij.patterns.uast

import com.intellij.patterns.ElementPattern
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UExpression

fun injectionHostUExpression(): UExpressionPattern<UExpression, *> = UastPatterns.injectionHostUExpression()

fun uAnnotationQualifiedNamePattern(fqnPattern: ElementPattern<String>): ElementPattern<UAnnotation> =
    UastPatterns.uAnnotationQualifiedNamePattern(fqnPattern)
