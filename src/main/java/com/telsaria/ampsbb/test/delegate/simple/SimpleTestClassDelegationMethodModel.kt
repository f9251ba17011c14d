/*
 * Method model for the class delegate, passing a PsiClass method and its return-type model
 * unchanged to DelegationMethodModel with nothing added.
 */
package com.telsaria.ampsbb.test.delegate.simple

import com.telsaria.ampsbb.delegate.model.DelegationMethodModel
import com.telsaria.ampsbb.delegate.model.psi.PsiClassDelegateMethod
import com.telsaria.ampsbb.delegate.model.psi.PsiDelegationTypeModel

class SimpleTestClassDelegationMethodModel(
    method: PsiClassDelegateMethod,
    returnType: PsiDelegationTypeModel
) : DelegationMethodModel(method, returnType){}
