package com.telsaria.ampsbb.inspector.impl.bean.security

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.resolveMethod
import com.telsaria.ampsbb.model.spring.security.resolveCustomizerType
import com.intellij.lang.jvm.JvmModifier
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UCallableReferenceExpression
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

/**
 * Returns the name of the root builder method this element belongs to, or null. The result is
 * cached per element under a key made from its class name, the root builder class and the root
 * builder parameter name.
 */
fun PsiElement.getGroup(rootBuilderParamName: String, rootBuilderPsiClass: PsiClass): String? {
    return cachedValue(
        "${this::class.java.canonicalName}-${rootBuilderPsiClass.qualifiedName}-$rootBuilderParamName-security-group"
    ) {
        if (!rootBuilderPsiClass.isValid) {
            return@cachedValue null
        }
        val uElement = this.toUElement()
        if (uElement is UIdentifier) {
            val onlyName = this.text
            // The root builder parameter itself belongs to no group.
            if (onlyName == rootBuilderParamName) {
                return@cachedValue null
            }
            // An identifier that matches a public method on the root builder names the group
            // directly.
            val filter = rootBuilderPsiClass.allMethods
                .filter { it.hasModifier(JvmModifier.PUBLIC) }
                .filter { it.name == onlyName }
            if (filter.isNotEmpty()) {
                return@cachedValue filter.first().name
            }
        }
        // Expression whose type identifies the root builder method
        val psiReference: UExpression? = when (uElement?.uastParent) {
            is UCallableReferenceExpression -> uElement?.uastParent?.getParentOfType(UCallExpression::class.java)
            else -> {
                val identifier = uElement as? UIdentifier
                // For "Customizer" or "withDefaults", the group is taken from the call two levels
                // up, which encloses the call holding them.
                if (listOf("Customizer", "withDefaults").contains(identifier?.name)) {
                    uElement?.uastParent?.getParentOfType(UCallExpression::class.java)?.getParentOfType(UCallExpression::class.java)
                } else if (uElement is UReferenceExpression) {
                    uElement
                } else {
                    uElement?.uastParent?.getParentOfType(UReferenceExpression::class.java)
                }
            }
        }
        // The first method whose return type or customizer type matches wins, so declaration order
        // decides among several matches.
        val psiMethods = rootBuilderPsiClass.allMethods
            .filter {
                sameReturnType(it, psiReference, rootBuilderPsiClass) || sameCustomizerType(it, psiReference)
            }
        psiMethods.firstOrNull()?.name
    } as String?
}

private fun sameCustomizerType(it: PsiMethod, psiReference: UExpression?): Boolean {
    val customizerResolvedMethodType = it.resolveCustomizerType() ?: return false
    val referenceMethod = psiReference?.resolveMethod()
    val targetResolvedMethodType = referenceMethod?.resolveCustomizerType() ?: return false
    // Matches when the customizer type of the referenced method can take the candidate's
    // customizer type.
    if (targetResolvedMethodType.isAssignableFrom(customizerResolvedMethodType)) {
        return true
    }
    return false
}

private fun sameReturnType(it: PsiMethod, psiReference: UExpression?, rootBuilderPsiClass: PsiClass): Boolean {
    val currentResolvedMethodType = it.returnType ?: return false
    val targetMethodReturnType = psiReference?.expressionType ?: return false
    // An expression of the root builder type itself says nothing about a group, so it never
    // matches.
    if (PsiTypesUtil.getClassType(rootBuilderPsiClass).isAssignableFrom(targetMethodReturnType)) {
        return false
    }
    if (targetMethodReturnType.isAssignableFrom(currentResolvedMethodType)) {
        return true
    }
    return false
}

/**
 * Keeps only the text between the first content div opening and the next closing div, trimmed.
 */
fun String.onlyDocContent() = substringAfter("<div class='content'>")
    .substringBefore("</div>")
    .trim()

/**
 * Example: "authorizeRequests.expressionHandler" becomes ["authorizeRequests",
 * "expressionHandler"].
 */
fun String.toMethodsChain(): Array<String> {
    return split(".").toTypedArray()
}
