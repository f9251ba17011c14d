/*
 * Builds injection-point lists, either for a class or for one UAST method's parameters. Each
 * factory keeps only a smart pointer and recomputes the list on every read. It returns an empty
 * list once the pointer no longer resolves, and for a class, also when the class is not a bean
 * class.
 */
package com.telsaria.ampsbb.bean.navigation.injection

import com.telsaria.ampjpb.util.isBeanClass
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer
import com.intellij.uast.UastSmartPointer
import org.jetbrains.uast.UMethod

interface InjectionsContainer {
    val injections: List<InjectionDeclaration>

    companion object
}

fun InjectionsContainer(psiClass: PsiClass): InjectionsContainer {
    val classPointer = psiClass.createSmartPointer()
    return object : InjectionsContainer {
        override val injections: List<InjectionDeclaration> get() {
            val myPsiClass = classPointer.element as PsiClass? ?: return emptyList()

            return if (!myPsiClass.isBeanClass())
                emptyList()
            else ContainingInjectionsSearch.getInstance(myPsiClass.project)
                .findInjectionsInClass(myPsiClass)
        }
    }
}

fun InjectionsContainer(uMethod: UMethod): InjectionsContainer {
    val methodPointer = UastSmartPointer(uMethod, UMethod::class.java)
    return object : InjectionsContainer {
        override val injections: List<InjectionDeclaration> get() {
            // Calls analyzeUParameter directly instead of a chain, so parameters it cannot decide
            // are dropped along with the rejected ones.
            val paramBeanRecognizer = MethodParamInjectionDeclarationRecognizer()
            return methodPointer.element
                ?.uastParameters
                ?.map { paramBeanRecognizer.analyzeUParameter(it) }
                ?.mapNotNull { it.ifDeclaration }
                ?: emptyList()
        }
    }
}
