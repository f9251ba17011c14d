/*
 * Method model that hands a PsiClass method and its return-type model straight to
 * DelegationMethodModel, adding no behaviour of its own.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel

class SimpleTestDelegationMethodModel(
    method: PsiClassDelegateMethod,
    returnType: PsiDelegationTypeModel
) : DelegationMethodModel(method, returnType)
