/*
 * Collects a lambda's parameter names and body expression through setters that return the builder
 * so calls chain, while subclasses render the full lambda. buildMethodReferenceTextIfPossible
 * prefers the shorter owner::name form when the body is a method call, and otherwise falls back to
 * the full lambda text built with no context element.
 */
package com.telsaria.ampjpb.psibuilder.interfaces

abstract class LambdaExpressionBuilder : ExpressionBuilder {

    protected val arguments = mutableListOf<String>()
    protected var expression: ExpressionBuilder? = null

    open fun expression(expression: ExpressionBuilder): LambdaExpressionBuilder {
        this.expression = expression
        return this
    }

    open fun argument(name: String): LambdaExpressionBuilder {
        arguments.add(name)
        return this
    }

    open fun buildMethodReferenceTextIfPossible(): String {
        // Example: a body with owner Foo, name bar and one argument gives Foo::bar; with two
        // arguments, the full lambda text is returned instead.
        return if (isMethodReferencePossible()) {
            (expression as MethodCallExpressionBuilder).createMethodReferenceText()
        } else {
            buildText(null)
        }
    }

    // A method reference can stand in for the lambda only when the call takes at most one argument
    open fun isMethodReferencePossible(): Boolean {
        return expression is MethodCallExpressionBuilder &&
                (expression as MethodCallExpressionBuilder).argumentsCount <= 1
    }

}
