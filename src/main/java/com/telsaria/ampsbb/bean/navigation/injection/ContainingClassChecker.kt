/*
 * Rules out an element unless its nearest enclosing class is a Spring component. Otherwise it
 * answers MayBeDeclaration, leaving the final decision to other checks.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.InjectionUtils
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UClass
import org.jetbrains.uast.getUastParentOfType

class ContainingClassChecker : InjectionDeclarationRecognizer() {

    override fun analyze(psiElement: PsiElement): Conclusion {
        val uClass = psiElement.getUastParentOfType<UClass>(false)
        // A missing enclosing class or Java view counts as false.
        val isInBeanClass = uClass?.javaPsi?.let { InjectionUtils.isSpringComponent(it) } == true
        if (!isInBeanClass) {
            return Conclusion.IsNotDeclaration
        }

        return Conclusion.MayBeDeclaration
    }
}
