/*
 * Traces a field back to the constructor parameters that feed it, reading the code through UAST so
 * that Java and Kotlin are handled alike. A Kotlin property declared in the primary constructor
 * returns that one parameter at once. For any other field, the parameter its initializer names and
 * every plain assignment of a parameter to it in the constructor bodies of its class are
 * collected, and duplicates are dropped.
 */
package com.telsaria.ampintellij.util

import com.intellij.psi.PsiField
import com.intellij.psi.PsiParameter
import org.jetbrains.uast.UBinaryExpression
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.UResolvable
import org.jetbrains.uast.UastBinaryOperator
import org.jetbrains.uast.toUElementOfType
import org.jetbrains.uast.visitor.AbstractUastVisitor

/**
 * The constructor parameters a field takes its value from: the primary constructor parameter a Kotlin
 * property is declared by, the parameter its initializer reads, and the parameters assigned to it in
 * the constructors of its class (`this.field = param`). Empty when the field is set from nothing else.
 */
fun findSourceParameters(field: PsiField): List<PsiParameter> {
    // A field with no UAST form yields no parameters.
    val uField = field.toUElementOfType<UField>() ?: return emptyList()
    // a Kotlin property declared in the primary constructor is that constructor's parameter
    (uField.sourcePsi?.toUElementOfType<UParameter>()?.javaPsi as? PsiParameter)?.let { return listOf(it) }

    val result = mutableListOf<PsiParameter>()
    ((uField.uastInitializer as? UResolvable)?.resolve() as? PsiParameter)?.let(result::add)

    // Only the constructors of the field's own class are walked; assignments in methods or in
    // other classes are not counted.
    field.containingClass?.constructors?.forEach { constructor ->
        val parameters = constructor.parameterList.parameters
        constructor.toUElementOfType<UMethod>()?.uastBody?.accept(object : AbstractUastVisitor() {
            override fun visitBinaryExpression(node: UBinaryExpression): Boolean {
                // Only a plain assignment whose left side resolves to this very field counts,
                // whether it is written as `this.field` or as `field`. A compound assignment such
                // as `+=` has a different operator and is skipped.
                if (node.operator == UastBinaryOperator.ASSIGN
                    && (node.leftOperand as? UResolvable)?.resolve() == field
                ) {
                    val parameter = (node.rightOperand as? UResolvable)?.resolve() as? PsiParameter
                    // The parameter must belong to the constructor being walked, so a lambda
                    // parameter resolved inside the body is not taken.
                    if (parameter != null && parameter in parameters) {
                        result.add(parameter)
                    }
                }
                // Visiting continues into nested expressions. In `this.a = this.b = p`, only b is
                // traced to p, because the outer right side is an assignment, not a reference.
                return super.visitBinaryExpression(node)
            }
        })
    }
    // A parameter found both in the initializer and in an assignment, or assigned twice, appears
    // only once, at the place where it was first found.
    return result.distinct()
}
