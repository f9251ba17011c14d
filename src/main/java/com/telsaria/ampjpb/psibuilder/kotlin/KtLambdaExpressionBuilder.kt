/*
 * Renders a Kotlin lambda body from parameter names and an optional body builder, then parses it
 * with KtPsiFactory.
 */
package com.telsaria.ampjpb.psibuilder.kotlin

import com.telsaria.ampjpb.psibuilder.interfaces.LambdaExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtLambdaExpressionBuilder : LambdaExpressionBuilder() {

    override fun buildText(context: PsiElement?): String {
        // Parameters are not parenthesized or braced. ["a", "b"] with body "a + b" gives "a, b ->
        // a + b", and KtMapExpressionBuilder adds the braces around it.
        val argsString = arguments.joinToString(", ") { it }
        val retType = expression?.buildText(context) ?: ""
        return "$argsString -> $retType"
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return KtPsiFactory(project, false).createExpression(buildText(context))
    }
}
