/*
 * Walks a PSI tree and hands call expressions with their receiver and return types to
 * processElement, which subclasses implement to record results. Lambdas are followed into their
 * bodies and calls into the declarations they resolve to, so a scan can reach into called methods.
 * After that, both the UAST source PSI children and the raw children are walked. visitedElements
 * belongs to the instance, so a reused visitor skips anything it has already seen.
 */
package com.telsaria.ampsbb.model.spring.security

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiType
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.ULambdaExpression
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.USimpleNameReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

abstract class AbstractMethodVisitor : PsiElementVisitor() {

    // Guards against visiting the same PSI element more than once
    private val visitedElements = HashSet<PsiElement>()

    override fun visitElement(element: PsiElement) {
        // Invalid elements are dropped, and the set makes the second child walk at the end return
        // at once for children already seen.
        if (!element.isValid || visitedElements.contains(element)) {
            return
        }

        val uElement = element.toUElement()

        when (uElement) {
            is ULambdaExpression -> {
                uElement.body.sourcePsi?.acceptChildren(this)
            }
            is UCallExpression -> {
                uElement.resolve()?.acceptChildren(this)
            }
            is UQualifiedReferenceExpression -> {
                if (uElement.selector is UCallExpression) {
                    // For http.csrf() this reports the csrf call with name csrf, the type of http
                    // as receiver type and the type of csrf() as return type.
                    processElement(
                            uElement.selector as UExpression,
                            uElement.selector.methodName(),
                            uElement.receiver.getExpressionType(),
                            uElement.selector.getExpressionType()
                    )

                    // A plain name receiver such as http is reported as well, with its own type as
                    // both receiver and return type.
                    if (uElement.receiver is USimpleNameReferenceExpression) {
                        processElement(
                                uElement.receiver as UExpression,
                                uElement.receiver.methodName(),
                                uElement.receiver.getExpressionType(),
                                uElement.receiver.getExpressionType()
                        )
                    }
                }
            }
            is UCallableReferenceExpression -> {
                val parent = uElement.getParentOfType<UCallExpression>(UCallExpression::class.java)
                val method = parent?.resolve()

                if (method != null) {
                    // A callable reference is reported only when its enclosing call resolves and
                    // resolveCustomizerType yields a type, which then serves as both types.
                    val type = method.resolveCustomizerType()
                    if (type != null) {
                        val methodName = uElement.callableName
                        processElement(uElement, methodName, type, type)
                    }
                }
            }
        }

        super.visitElement(element)

        visitedElements.add(element)
        uElement?.sourcePsi?.acceptChildren(this)
        element.acceptChildren(this)
    }

    abstract fun processElement(uExpression: UExpression, methodName: String?,
                                receiverType: PsiType?, returnType: PsiType?)
}
