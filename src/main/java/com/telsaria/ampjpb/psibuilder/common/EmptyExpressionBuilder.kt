/*
 * Supplies an expression whose text is empty; only the text form works, since building a PSI
 * element throws NotImplementedError.
 */
package com.telsaria.ampjpb.psibuilder.common

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class EmptyExpressionBuilder : ExpressionBuilder {
    override fun buildText(context: PsiElement?) = ""

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        throw NotImplementedError()
    }
}
