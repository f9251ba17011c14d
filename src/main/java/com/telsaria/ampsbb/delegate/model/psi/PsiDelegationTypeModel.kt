/*
 * Type model whose resultType starts as the original wrapper and can be reassigned; its
 * nullability flag starts false.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper

open class PsiDelegationTypeModel(
        override val originalType: PsiTypeWrapper
) : DelegationTypeModel {

    override var resultType: TypeWrapper? = originalType
    override var isNullable = false
}
