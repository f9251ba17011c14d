@file:JvmName("MutableDelegateContextKt")

package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.intellij.psi.PsiType

/**
 * Annotations are stored among modifiers, so only those entries are returned.
 */
fun MutableDelegationTypeModel.annotations(): List<AnnotationDescriptor> {
    return modifiers.filterIsInstance<AnnotationDescriptor>()
}

fun MutableDelegationMethodModel.annotations(): List<AnnotationDescriptor> {
    return modifiers.filterIsInstance<AnnotationDescriptor>()
}

/**
 * The last transformer's result type wins; with no transformers, or a null result, falls back to
 * the declared result type.
 */
fun MutableDelegationTypeModel.resultType(): PsiType? {
    val resultType = (transformers.lastOrNull())?.resultType
    if (resultType != null) return resultType
    return paramModel.resultType?.type
}
