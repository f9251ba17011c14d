/*
 * Wraps a PsiClass as a delegate element placed in the services element group.
 */
package com.telsaria.ampsbb.delegate.service

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.psi.PsiClass

class ServiceDelegateClass(psiClass: PsiClass) : PsiDelegateClass(
    psiClass,
    ServiceDelegateExtension.GROUP
)
