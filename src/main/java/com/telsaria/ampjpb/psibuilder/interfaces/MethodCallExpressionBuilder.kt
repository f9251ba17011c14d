/*
 * Gathers a method call's owner, name and ordered argument builders for language subclasses to
 * render, with every setter returning the builder so calls chain. An argument can be another
 * builder, raw text, the literal null or empty text. LambdaExpressionBuilder uses argumentsCount
 * to decide whether owner::name may replace a lambda, and createMethodReferenceText produces that
 * form.
 */
package com.telsaria.ampjpb.psibuilder.interfaces

import com.telsaria.ampjpb.psibuilder.common.EmptyExpressionBuilder
import com.telsaria.ampjpb.psibuilder.common.NullExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

abstract class MethodCallExpressionBuilder : ExpressionBuilder {
    
    /**
     * Both are lateinit, so createMethodReferenceText throws UninitializedPropertyAccessException
     * unless methodOwner and methodName were called first.
     */
    protected lateinit var methodOwner: String
    protected lateinit var methodName: String
    
    protected val arguments = mutableListOf<ExpressionBuilder>()

    open fun methodOwner(methodOwner: String): MethodCallExpressionBuilder {
        this.methodOwner = methodOwner
        return this
    }

    open fun methodName(methodName: String): MethodCallExpressionBuilder {
        this.methodName = methodName
        return this
    }

    open fun argument(argument: ExpressionBuilder): MethodCallExpressionBuilder {
        arguments.add(argument)
        return this
    }

    open fun argument(text: String): MethodCallExpressionBuilder {
        // Wraps the text in an anonymous builder that returns it verbatim but throws
        // UnsupportedOperationException when asked for a PSI element.
        arguments.add(object : ExpressionBuilder {
            override fun buildText(context: PsiElement?) = text

            override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement =
                throw UnsupportedOperationException()
        })
        return this
    }

    open fun nullArgument(): MethodCallExpressionBuilder {
        arguments.add(NullExpressionBuilder())
        return this
    }

    /**
     * Still counts toward argumentsCount even though its text is empty.
     */
    open fun emptyArgument(): MethodCallExpressionBuilder {
        arguments.add(EmptyExpressionBuilder())
        return this
    }

    val argumentsCount
        get() = arguments.size

    /**
     * Example: owner String and name valueOf give String::valueOf; the arguments are not used
     * here.
     */
    fun createMethodReferenceText() = "$methodOwner::$methodName"

}
