package com.telsaria.ampsbb.delegate

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel

//mutable model for the delegation methods context
class MutableDelegateContext(
    val context: DelegationContext,
    val selectedMethods: Collection<DelegationMethodModel>,
    val isPreview: Boolean
) {
    /**
     * One mutable model per selected method, keyed by the original model; duplicates in the
     * collection collapse into one entry.
     */
    val methodModels: Map<DelegationMethodModel, MutableDelegationMethodModel> =
        selectedMethods.associateWith { MutableDelegationMethodModel(it) }
}
