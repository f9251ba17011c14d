/*
 * Parses the stored reference text as a Java expression; the text form comes from
 * ReferenceExpressionBuilder.
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.psibuilder.common.ReferenceExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

class JavaReferenceExpressionBuilder(expression: String) : ReferenceExpressionBuilder(expression) {

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        // The context argument is ignored here and the text is parsed without a context element.
        return JavaPsiFacade.getElementFactory(project).createExpressionFromText(referenceText, null)
    }
}
