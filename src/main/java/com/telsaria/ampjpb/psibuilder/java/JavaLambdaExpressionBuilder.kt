/*
 * Renders a Java lambda from parameter names and an optional body builder, then parses the text as
 * a Java expression.
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.psibuilder.interfaces.LambdaExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

class JavaLambdaExpressionBuilder : LambdaExpressionBuilder() {

    override fun buildText(context: PsiElement?): String {
        // Parameters are always wrapped in parentheses, so no arguments gives "()" and ["a", "b"]
        // gives "(a, b)".
        val argsString = arguments.joinToString(", ", "(", ")") { it }
        // With no body builder, nothing follows the arrow.
        val retType = expression?.buildText(context) ?: ""
        return "$argsString -> $retType"
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return JavaPsiFacade.getElementFactory(project).createExpressionFromText(buildText(context), null)
    }
}
