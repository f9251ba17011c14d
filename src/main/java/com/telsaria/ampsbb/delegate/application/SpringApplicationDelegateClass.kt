/*
 * Wraps a PsiClass as a delegate element in the Spring Applications group.
 */
package com.telsaria.ampsbb.delegate.application

import com.telsaria.ampsbb.delegate.model.psi.PsiDelegateClass
import com.intellij.psi.PsiClass

class SpringApplicationDelegateClass(psiClass: PsiClass)
    : PsiDelegateClass(psiClass, SpringApplicationDelegateExtension.GROUP)
