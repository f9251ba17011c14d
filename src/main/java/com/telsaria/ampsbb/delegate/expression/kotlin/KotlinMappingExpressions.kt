/*
 * Builds Kotlin source text for collection mapping and for throwing exceptions. mappingExpression
 * returns a closure that takes the source expression text and a preview flag. The closure chains a
 * map call, an optional filter that unwraps Optional values, and a toSet conversion when the
 * target is a Set.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampsbb.delegate.expression.ExceptionModel
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.type.isSameJavaOrKotlinType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

/**
 * Yields an empty string unless unwrapOptional is set, so by default nothing is appended after the
 * map call.
 */
private fun unwrapOptionalForCollection(mapperMethodExpression: ExpressionMethod): String =
    if (!mapperMethodExpression.unwrapOptional) "" else
        "         \n         .filter { it.isPresent }\n.map { it.get() }"

fun orElseThrowExceptionKtSource(ifNotPresentException: ExceptionModel) =
    "orElseThrow {\n${exceptionKtSource(ifNotPresentException)}\n}"

fun throwExceptionKtSource(ifNotPresentException: ExceptionModel) =
    "throw ${exceptionKtSource(ifNotPresentException)}"

/**
 * For example, fqn java.lang.IllegalStateException with args a and b gives
 * java.lang.IllegalStateException(a, b), and no args gives empty parentheses.
 */
fun exceptionKtSource(ifNotPresentException: ExceptionModel): String {
    val argsExpr = ifNotPresentException.args.joinToString(", ")
    return "${ifNotPresentException.fqn}($argsExpr)"
}

private fun isSimpleMapping(project: Project, toType: PsiType): Boolean {
    return toType.isSameJavaOrKotlinType(
        project,
        CommonClassFqn.LIST.java,
        CommonClassFqn.SET.java,
        CommonClassFqn.COLLECTION.java,
        CommonClassFqn.ITERABLE.java
    )
}

fun mappingExpression(
    project: Project,
    isNullable: Boolean,
    toFqn: PsiType,
    mapperMethodExpression: ExpressionMethod
): (String, Boolean) -> String {
    return { expressionToMap: String, isPreview: Boolean ->
        var mappingCall = if (isNullable) "mapNotNull" else "map"
        val toClassName = Fqn.ofFullName(toFqn.canonicalText).externalFullName
        val mappingExpression = if (mapperMethodExpression.isMethodReference) {
            // List, Set, Collection and Iterable targets use a plain map or mapNotNull, while any
            // other target uses mapTo into a new instance of that class. Only this
            // method-reference branch passes the class name through PsiHelper.fqn with isPreview.
            if (isSimpleMapping(project, toFqn))
                mappingCall += "("
            else
                mappingCall += "To(${PsiHelper.fqn(toClassName, isPreview)}(), "
            mappingCall + "${mapperMethodExpression.methodExpression("", true)})"
        } else {
            if (isSimpleMapping(project, toFqn))
                mappingCall += " {"
            else
                mappingCall += "To($toClassName()) { "
            mappingCall + "${mapperMethodExpression.methodExpression("", true)} }"
        }
        val collect = when {
            toFqn.isSameJavaOrKotlinType(
                project,
                CommonClassFqn.LIST.java,
                CommonClassFqn.COLLECTION.java,
                CommonClassFqn.ITERABLE.java
            ) -> ""
            // Set targets were mapped with plain map, so a trailing toSet is needed. For example,
            // if methodExpression yields ::toDto, then items becomes items.map(::toDto).toSet().
            toFqn.isSameJavaOrKotlinType(project, CommonClassFqn.SET.java) -> ".toSet()"
            else -> ""
        }
        "$expressionToMap.$mappingExpression${unwrapOptionalForCollection(mapperMethodExpression)}$collect"
    }
}
