/*
 * Decides whether a parameter is an injection point, starting either from any PSI element inside a
 * parameter or from a UAST parameter directly.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclarationRecognizer.Conclusion.IsDeclaration
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclarationRecognizer.Conclusion.IsNotDeclaration
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclarationRecognizer.Conclusion.MayBeDeclaration
import com.telsaria.ampsbb.bean.navigation.isAutowiredMethod
import com.telsaria.ampsbb.bean.navigation.isBeanMethod
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.getUastParentOfType

class MethodParamInjectionDeclarationRecognizer : InjectionDeclarationRecognizer() {

    override fun analyze(psiElement: PsiElement): Conclusion {
        val uParameter = psiElement.getUastParentOfType<UParameter>(false) ?: return MayBeDeclaration
        return analyzeUParameter(uParameter)
    }

    fun analyzeUParameter(uParameter: UParameter): Conclusion {
        // Elements outside a parameter, and parameters of lambdas or other scopes that are not
        // methods, give MayBeDeclaration so later recognizers can try.
        val parameter = uParameter.javaPsi as? PsiParameter ?: return MayBeDeclaration
        val method = parameter.declarationScope as? PsiMethod ?: return MayBeDeclaration
        val psiClass = method.containingClass ?: return MayBeDeclaration
        val isInjectionPoint =
            if (method.isConstructor)
                psiClass.constructors.size == 1 || method.isAutowiredMethod()
            else (method.isBeanMethod() || method.isAutowiredMethod())

        return if (!isInjectionPoint)
            IsNotDeclaration
        else
            IsDeclaration(InjectionDeclaration.Parameter(parameter))
    }
}
