// Stand-in for UAST's expression utilities.
@file:JvmName("UastExpressionUtils")

package org.jetbrains.uast.util

import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UastCallKind

fun UElement?.isMethodCall(): Boolean = this is UCallExpression && kind == UastCallKind.METHOD_CALL

fun UElement?.isConstructorCall(): Boolean = this is UCallExpression && kind == UastCallKind.CONSTRUCTOR_CALL
