/*
 * Wraps a controller class as a delegation source that can span several controllers, by default
 * just itself.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc

import com.telsaria.ampsbb.delegate.controller.ControllerDelegateClass
import com.intellij.psi.PsiClass
import com.intellij.psi.createSmartPointer

class WebTestControllerDelegateClass(
        psiClass: PsiClass,
        controllers: List<PsiClass> = listOf(psiClass)
) : ControllerDelegateClass(psiClass) {

    /**
     * Smart pointers survive PSI changes, and a stale pointer resolves to null.
     */
    val controllerPointers = controllers.map { it.createSmartPointer() }
}
