/*
 * Lets an already existing PSI element be used wherever a built expression is expected; the text
 * and the PSI result both come from that element, and context is ignored.
 */
package com.telsaria.ampjpb.psibuilder.common

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer

class ExistingExpressionBuilder(expression: PsiElement) : ExpressionBuilder {
    /**
     * A smart pointer can still find the element after the surrounding PSI changes; if the element
     * is gone, element is null and both methods throw via !!.
     */
    private var existingExpression: SmartPsiElementPointer<PsiElement> = expression.createSmartPointer()

    override fun buildText(context: PsiElement?): String {
        return existingExpression.element!!.text
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return existingExpression.element!!
    }
}
