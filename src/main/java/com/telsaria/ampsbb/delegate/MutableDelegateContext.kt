/*
 * Holds the editable state for one delegation run, giving each selected method its own mutable
 * model keyed by the original. Extension functions pick annotations out of the modifier lists and
 * find a type model's effective result type.
 */
package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.AnnotationDescriptor
import com.intellij.psi.PsiType

//mutable model for the delegation methods context
class MutableDelegateContext(
    val context: DelegationContext,
    val selectedMethods: Collection<DelegationMethodModel>,
    val isPreview: Boolean
) {
    val methodModels: Map<DelegationMethodModel, MutableDelegationMethodModel> =
        selectedMethods.associateWith { MutableDelegationMethodModel(it) }
}

fun MutableDelegationTypeModel.annotations(): List<AnnotationDescriptor> {
    return modifiers.filterIsInstance<AnnotationDescriptor>()
}

fun MutableDelegationMethodModel.annotations(): List<AnnotationDescriptor> {
    return modifiers.filterIsInstance<AnnotationDescriptor>()
}

/**
 * The last transformer's result type wins; with no transformers, or a last one that has none, this
 * falls back to the original model's result type.
 */
fun MutableDelegationTypeModel.resultType(): PsiType? {
    val resultType = (transformers.lastOrNull())?.resultType
    if (resultType != null) return resultType
    return paramModel.resultType?.type
}
