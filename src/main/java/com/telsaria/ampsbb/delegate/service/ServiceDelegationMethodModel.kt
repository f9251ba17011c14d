/*
 * Delegation method model that adds two mutable flags, both false at first, which
 * ServiceDelegateMethodComponent edits through its checkboxes.
 */
package com.telsaria.ampsbb.delegate.service

import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel

class ServiceDelegationMethodModel(
    method: PsiClassDelegateMethod,
    returnType: PsiDelegationTypeModel
) : PsiDelegationMethodModel(method, returnType) {
    var isTransactional: Boolean = false
    /**
     * The panel enables this only while isTransactional is set, but the model itself does not
     * enforce that pairing.
     */
    var isReadOnly: Boolean = false
}
