/*
 * Parses the stored reference text as a Kotlin expression; the text form comes from
 * ReferenceExpressionBuilder.
 */
package com.telsaria.ampjpb.psibuilder.kotlin

import com.telsaria.ampjpb.psibuilder.common.ReferenceExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtReferenceExpressionBuilder(expression: String) : ReferenceExpressionBuilder(expression) {

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        // The context argument is ignored, and a fresh KtPsiFactory is created on each call.
        return KtPsiFactory(project, false).createExpression(referenceText)
    }
}
