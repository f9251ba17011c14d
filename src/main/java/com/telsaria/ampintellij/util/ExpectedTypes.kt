/*
 * Finds the type a spot in Java code is expected to have. It climbs from the element to the
 * nearest expression, the element itself included, and then looks only at that expression's direct
 * parent. So an expression nested deeper, such as `a` in `foo(a + b)`, gets null, because its
 * parent is the binary expression.
 */
package com.telsaria.ampintellij.util

import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiExpressionList
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.PsiType
import com.intellij.psi.PsiVariable
import com.intellij.psi.util.PsiTreeUtil

/**
 * The type the code around the element expects of it: the type of the variable it initializes, of the parameter it
 * is passed to, or of the method it is returned from; null when the context names none.
 */
fun PsiElement.tryFindSuitableType(): PsiType? {
    val expression = this as? PsiExpression ?: PsiTreeUtil.getParentOfType(this, PsiExpression::class.java, false) ?: return null
    return when (val parent = expression.parent) {
        is PsiVariable -> parent.type.takeIf { parent.initializer == expression }
        is PsiExpressionList -> {
            val call = parent.parent as? PsiCallExpression ?: return null
            // The argument's position picks the parameter: the second argument of `put(k, v)`
            // gives the second parameter's type, and an index past the declared parameters gives
            // null.
            val index = parent.expressions.indexOf(expression)
            call.resolveMethod()?.parameterList?.parameters?.getOrNull(index)?.type
        }
        is PsiReturnStatement -> PsiTreeUtil.getParentOfType(parent, PsiMethod::class.java)?.returnType
        else -> null
    }
}

@JvmName("suitableTypeOf")
fun tryFindSuitableType(element: PsiElement): PsiType? = element.tryFindSuitableType()
