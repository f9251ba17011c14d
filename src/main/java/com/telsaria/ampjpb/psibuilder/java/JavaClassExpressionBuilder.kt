/*
 * Produces a Java class literal for a fully qualified class name, as text and as a parsed PSI
 * expression; for example, "java.util.List" becomes "java.util.List.class".
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

class JavaClassExpressionBuilder(private val classFqn: String): ExpressionBuilder {
    override fun buildText(context: PsiElement?): String {
        return "$classFqn.class"
    }

    /**
     * The context is used only to build the text; the expression is parsed with no context
     * element.
     */
    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return JavaPsiFacade.getElementFactory(project).createExpressionFromText(buildText(context), null)
    }

}
