/*
 * Describes a bean registered by a call, keeping a pointer to that call for navigation and lazily
 * reading the bean name from its string arguments.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.ULiteralExpression
import org.jetbrains.uast.UPolyadicExpression
import org.jetbrains.uast.deepLiteralSearch
import org.jetbrains.uast.isInjectionHost
import org.jetbrains.uast.toUElement

class RegistryBeanInfo(
        psiClass: PsiClass,
        call: PsiElement,
        computeIsPrimary: () -> Boolean = { false }
) : LazyBeanClassInfo(psiClass, computeIsPrimary = computeIsPrimary) {
    // A smart pointer follows the call across PSI edits, and its element becomes null once the
    // call is gone.
    private val callPoint: SmartPsiElementPointer<PsiElement> = SmartPointerManager.createPointer(call)

    override val navigationElement: PsiElement?
        get() = callPoint.element

    override val explicitBeanName: String? by lazy {
        // Checks only the first two arguments and joins the literal strings inside the first
        // concatenation or injection host. For example, "my" + "Bean" gives myBean; if nothing
        // matches, the result is null.
        callPoint.element?.toUElement(UCallExpression::class.java)
                ?.valueArguments
                ?.take(2)
                ?.firstOrNull { it is UPolyadicExpression || it.isInjectionHost() }
                ?.let { it.deepLiteralSearch() }
                ?.mapNotNull { (it as? ULiteralExpression)?.value as? String }
                ?.reduceOrNull { acc, s -> acc + s }
    }
}
