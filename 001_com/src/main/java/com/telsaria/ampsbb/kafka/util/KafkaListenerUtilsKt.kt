package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.model.spring.security.methodName
import com.intellij.psi.PsiType
import org.jetbrains.uast.UBinaryExpression
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.UastBinaryOperator
import org.jetbrains.uast.util.isMethodCall

/**
 * Matches a qualified call such as factory.setConsumerFactory(x) and returns the type of its first
 * argument. Null when there is no argument.
 */
fun tryParseSetterCall(qualifiedRef: UExpression): PsiType? {
    val selector = (qualifiedRef as? UQualifiedReferenceExpression)?.selector
    if (selector == null || !selector.isMethodCall() || selector.methodName() != "setConsumerFactory") {
        return null
    }
    val callExp = selector as? UCallExpression
    return callExp
            ?.valueArguments
            ?.getOrNull(0)
            ?.expressionType
}

fun tryParseAssignment(assignment: UExpression): PsiType? {
    // Java statements are skipped here; in Java the factory is set through the setter call, which
    // tryParseSetterCall handles.
    if (SourceLanguage.from(assignment.lang) == SourceLanguage.JAVA) {
        return null
    }
    return if (assignment !is UBinaryExpression) {
        null
    } else if (!isAssignmentToProperty(assignment, "consumerFactory")) {
        null
    } else {
        return assignment.rightOperand.expressionType
    }
}

/**
 * Only a plain '=' whose left side is a qualified name, as in factory.consumerFactory = x, counts.
 * A bare consumerFactory = x does not match.
 */
fun isAssignmentToProperty(biExp: UBinaryExpression, propertyName: String): Boolean {
    if (biExp.operator != UastBinaryOperator.ASSIGN) {
        return false
    }
    val lhs = biExp.leftOperand
    if (lhs is UQualifiedReferenceExpression) {
        val selector = lhs.selector
        if (selector is USimpleNameReferenceExpression) {
            return selector.identifier == propertyName
        }
    }
    return false
}
