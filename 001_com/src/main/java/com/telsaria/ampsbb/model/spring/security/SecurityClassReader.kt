package com.telsaria.ampsbb.model.spring.security

import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodReferenceExpression
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UFieldEx
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression

/**
 * True only when the first argument is a lambda; a method reference does not count.
 */
internal fun UCallExpression.isCustomizer(): Boolean {
    return getArgumentForParameter(0) is ULambdaExpression;
}

internal fun UCallExpression.isMethodReference(): Boolean {
    return getArgumentForParameter(0)?.javaPsi is PsiMethodReferenceExpression
}

/**
 * Returns null for invalid PSI; for a qualified chain it uses the selector's caller type.
 */
fun UExpression.findCallerType(): PsiType? {
    if (!isPsiValid) {
        return null;
    }

    return when (this) {
        is UCallExpression -> receiverType
        is UQualifiedReferenceExpression -> selector.findCallerType()

        is UCallableReferenceExpression -> {
            (resolve() as? PsiMethod)?.returnType
        }

        else -> null
    }
}

// Method name followed by the source text of its arguments, e.g. "foo(a,b)"
fun UCallExpression.methodSignature(): String {
    // Fails if any argument has no source PSI.
    return methodName() + valueArguments.joinToString(",", "(", ")") { it.sourcePsi!!.text }
}

fun UExpression.methodName(): String? {
    return when (this) {
        is UCallExpression -> methodIdentifier?.name

        is UQualifiedReferenceExpression -> receiver.methodName()

        is UCallableReferenceExpression -> callableName

        is USimpleNameReferenceExpression -> identifier

        else -> null
    }
}

fun UExpression?.asPsiEnumConst(): String? {
    // Reads the selector name of a qualified reference, such as "B" from A.B, without checking
    // that it is an enum constant.
    val enumConstantName = (((this as? UQualifiedReferenceExpression)
            ?.selector as? USimpleNameReferenceExpression))
            ?.identifier
    return enumConstantName
}

fun UExpression?.asPsiField(): UFieldEx? {
    return (this as? UReferenceExpression)
            ?.resolve() as? UFieldEx
}
