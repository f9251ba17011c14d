/*
 * Produces a Kotlin class reference that yields the Java class, as text and as parsed Kotlin PSI;
 * for example, "foo.Bar" becomes "foo.Bar::class.java".
 */
package com.telsaria.ampjpb.psibuilder.kotlin

import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtClassExpressionBuilder(private val classFqn: String): ExpressionBuilder {
    override fun buildText(context: PsiElement?): String {
        return "$classFqn::class.java"
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        // A fresh KtPsiFactory is created on each call.
        return KtPsiFactory(project, false).createExpression(buildText(context))
    }
}
