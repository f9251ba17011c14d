/*
 * Renders a Java method call from an owner, a method name and argument builders, then parses it as
 * a Java expression.
 */
package com.telsaria.ampjpb.psibuilder.java

import com.telsaria.ampjpb.psibuilder.interfaces.LambdaExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.MethodCallExpressionBuilder
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement

class JavaMethodCallExpressionBuilder : MethodCallExpressionBuilder() {
    override fun buildText(context: PsiElement?): String {
        // An owner of "this" drops the qualifier. Owner "this" with name "foo" gives "foo(...)",
        // and owner "list" gives "list.foo(...)".
        val methodOwnerRef = if (methodOwner == "this") "" else "$methodOwner."
        // Lambda arguments are turned into a method reference where possible. Other arguments
        // build their own text with the same context.
        val argsString = arguments.joinToString(", ") {
            if (it is LambdaExpressionBuilder) it.buildMethodReferenceTextIfPossible() else it.buildText(context)
        }
        return "$methodOwnerRef$methodName($argsString)"
    }

    override fun buildPsiElement(project: Project, context: PsiElement?): PsiElement {
        return JavaPsiFacade.getElementFactory(project).createExpressionFromText(buildText(context), null)
    }
}
