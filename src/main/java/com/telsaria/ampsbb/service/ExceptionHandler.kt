/*
 * Pairs a method with the exception classes it handles, keeping both behind smart pointers so they
 * can be re-resolved after the code changes.
 */
package com.telsaria.ampsbb.service

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer

class ExceptionHandler(
    psiMethod: PsiMethod,
    exceptionsClasses: List<PsiClass>
) {

    private val psiElementPointer: SmartPsiElementPointer<PsiMethod> = SmartPointerManager.createPointer(psiMethod)
    private val exceptionsClassesPointers: List<SmartPsiElementPointer<PsiClass>> =
        exceptionsClasses.map { SmartPointerManager.createPointer(it) }
    /**
     * Resolved once at construction, so any class whose pointer was already invalid is dropped
     * from the list.
     */
    val exceptionClasses: List<PsiClass> = exceptionsClassesPointers.mapNotNull { it.element }

    val psiMethod: PsiMethod?
        get() = psiElementPointer.element

    fun accepts(exceptionClass: PsiClass): Boolean {
        // Matches on equal qualified names or deep inheritance, so subclasses of any listed class
        // are accepted.
        return exceptionClasses.any { exceptionClass.qualifiedName == it.qualifiedName || exceptionClass.isInheritor(it, true) }
    }
}
