/*
 * Creates smart pointers to PSI elements and classes through a pluggable HLanguageService. The
 * companion looks up an implementation for the given element. When that lookup yields null, it
 * falls back to SmartPointerManager's default pointer.
 */
package com.telsaria.ampintellij

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

interface KotlinAsJavaSmartPointerFactory: HLanguageService {
    fun createPointer(psiClass: PsiClass): SmartPsiElementPointer<PsiClass>

    /**
     * By default, lightElementFilter accepts every element, and how it is used is up to the
     * implementation.
     */
    fun createPointer(
        psiElement: PsiElement,
        lightElementFilter: (PsiElement) -> Boolean = { true }
    ): SmartPsiElementPointer<PsiElement>

    companion object: HLanguageService.Provider<KotlinAsJavaSmartPointerFactory>(KotlinAsJavaSmartPointerFactory::class.java) {
        fun createPointer(psiElement: PsiElement, lightElementFilter: (PsiElement) -> Boolean = {true}) =
                getInstance(psiElement)?.createPointer(psiElement, lightElementFilter)
                    ?: SmartPointerManager.createPointer(psiElement)

        fun createPointer(psiClass: PsiClass) =
                getInstance(psiClass)?.createPointer(psiClass)
                    ?: SmartPointerManager.createPointer(psiClass)
    }
}
