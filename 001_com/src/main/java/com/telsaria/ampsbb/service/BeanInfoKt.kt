@file:JvmName("BeanInfoKt")

package com.telsaria.ampsbb.service

import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.intellij.psi.util.PsiTypesUtil
import kotlin.sequences.filterNotNull

/**
 * Returns true if init method return type or bean class assignable to type.
 */
fun BeanInfo.canBeAssignedToType(type: PsiType): Boolean {
    // Both the init method's return type and the bean class are checked; the bean matches if
    // either one is assignable, and primitive or missing return types are skipped.
    return sequenceOf(
            initMethod?.returnType as? PsiClassType,
            beanClass?.let { PsiTypesUtil.getClassType(it) }
    )
            .filterNotNull()
            .any { type.isAssignableFrom(it) }
}
