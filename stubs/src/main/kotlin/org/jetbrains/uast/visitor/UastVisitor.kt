// Stand-in for UAST's visitors: a visit method per element kind; returning true skips the element's children.
package org.jetbrains.uast.visitor

import org.jetbrains.uast.*

interface UastVisitor {
    fun visitElement(node: UElement): Boolean
    fun visitFile(node: UFile): Boolean = visitElement(node)
    // Class, method and variable visits fall straight to visitElement here, whereas real UAST
    // first routes them through visitDeclaration, which this stub lacks.
    fun visitClass(node: UClass): Boolean = visitElement(node)
    fun visitMethod(node: UMethod): Boolean = visitElement(node)
    fun visitVariable(node: UVariable): Boolean = visitElement(node)
    fun visitField(node: UField): Boolean = visitVariable(node)
    fun visitParameter(node: UParameter): Boolean = visitVariable(node)
    fun visitLocalVariable(node: ULocalVariable): Boolean = visitVariable(node)
    fun visitAnnotation(node: UAnnotation): Boolean = visitElement(node)
    fun visitExpression(node: UExpression): Boolean = visitElement(node)
    fun visitCallExpression(node: UCallExpression): Boolean = visitExpression(node)
    fun visitQualifiedReferenceExpression(node: UQualifiedReferenceExpression): Boolean = visitExpression(node)
    fun visitSimpleNameReferenceExpression(node: USimpleNameReferenceExpression): Boolean = visitExpression(node)
    fun visitLiteralExpression(node: ULiteralExpression): Boolean = visitExpression(node)
    fun visitPolyadicExpression(node: UPolyadicExpression): Boolean = visitExpression(node)
    fun visitBinaryExpression(node: UBinaryExpression): Boolean = visitPolyadicExpression(node)
    fun visitLambdaExpression(node: ULambdaExpression): Boolean = visitExpression(node)
    fun visitReturnExpression(node: UReturnExpression): Boolean = visitExpression(node)
    fun visitBlockExpression(node: UBlockExpression): Boolean = visitExpression(node)
    fun visitClassLiteralExpression(node: UClassLiteralExpression): Boolean = visitExpression(node)
    fun visitCallableReferenceExpression(node: UCallableReferenceExpression): Boolean = visitExpression(node)
    fun visitNamedExpression(node: UNamedExpression): Boolean = visitExpression(node)
    fun afterVisitElement(node: UElement) {}
}

abstract class AbstractUastVisitor : UastVisitor {
    override fun visitElement(node: UElement): Boolean = false
}
