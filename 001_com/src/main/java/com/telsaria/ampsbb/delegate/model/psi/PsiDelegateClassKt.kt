@file:JvmName("PsiDelegateClassKt")

package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegateElement

/**
 * Returns null for any DelegateElement not backed by a PsiClass, including PsiClassDelegateMethod.
 */
fun DelegateElement.asPsiDelegate(): PsiDelegateClass? = when {
    this is PsiDelegateClass -> this
    else -> null
}
