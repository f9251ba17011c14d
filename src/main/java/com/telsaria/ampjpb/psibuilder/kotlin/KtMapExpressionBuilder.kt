/*
 * Appends a Kotlin map call to the source expression's text and parses the result with
 * KtPsiFactory. Unlike the Java builder, it ignores the target wrap type and adds no collecting
 * step.
 */
package com.telsaria.ampjpb.psibuilder.kotlin

import com.telsaria.ampjpb.psibuilder.interfaces.MapExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.kotlin.psi.KtPsiFactory

class KtMapExpressionBuilder : MapExpressionBuilder() {
    override fun buildText(context: PsiElement?): String {
        var result = sourceExpression.buildText(context)

        if (mapExpression != null) {
            // When a method reference is possible the result looks like ".map(Foo::bar)".
            // Otherwise the lambda text goes inside braces, as in ".map{it -> it.name}".
            result += if (mapExpression!!.isMethodReferencePossible()) {
                ".map(${mapExpression!!.buildMethodReferenceTextIfPossible()})"
            } else {
                ".map{${mapExpression!!.buildText(context)}}"
            }
        }

        return result
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return KtPsiFactory(project, false).createExpression(buildText(context))
    }
}
