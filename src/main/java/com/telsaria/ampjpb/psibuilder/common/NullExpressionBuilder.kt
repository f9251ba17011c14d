/*
 * Supplies the literal null as an argument or expression; only its text form works, since building
 * a PSI element throws NotImplementedError.
 */
package com.telsaria.ampjpb.psibuilder.common

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

class NullExpressionBuilder : ExpressionBuilder {
    override fun buildText(context: PsiElement?): String {
        return "null"
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        throw NotImplementedError()
    }
}
