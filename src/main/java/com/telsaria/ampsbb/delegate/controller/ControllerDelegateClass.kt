/*
 * Wraps a PsiClass as a delegate class under the controller extension's group.
 */
package com.telsaria.ampsbb.delegate.controller

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.psi.PsiClass

open class ControllerDelegateClass(psiClass: PsiClass) :
    PsiDelegateClass(psiClass, ControllerDelegateExtension.GROUP) {

}
