/*
 * Decides whether a call is a dependency by resolving the called function and matching its
 * declared return type, or by accepting any call whose callee is a string literal.
 */
package com.telsaria.ampsbb.gradle.impl

import com.telsaria.ampsbb.gradle.GradleHelper
import org.jetbrains.kotlin.idea.quickfix.createFromUsage.callableBuilder.getReturnTypeReference
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

class GradleHelperImpl : GradleHelper {

    override fun isGradleDependency(expression: KtCallExpression): Boolean {
        val calleeExpression = expression.calleeExpression
        if (calleeExpression is KtNameReferenceExpression) {
            val referenced = calleeExpression.mainReference.resolve()

            if (referenced is KtNamedFunction) {
                // The match is on the exact type text, so a short name such as Dependency? returns
                // false.
                if (referenced.getReturnTypeReference()?.text == "org.gradle.api.artifacts.Dependency?" ||
                    referenced.getReturnTypeReference()?.text == "org.gradle.api.artifacts.ExternalModuleDependency"
                ) {
                    return true
                }
            }
        } else if (calleeExpression is KtStringTemplateExpression) {
            return true
        }
        return false
    }
}
