/*
 * Turns a class into a method group that always sits in an ElementGroup with an empty name.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.ElementGroup
import com.telsaria.ampsbb.delegate.model.MethodGroup
import com.intellij.psi.PsiClass

class PsiClassMethodGroup(psiClass: PsiClass) : PsiDelegateClass(psiClass, ElementGroup("", 0)), MethodGroup
