/*
 * Returns the model's original type as the only candidate. originalType must already be set,
 * because the non-null assertion throws on null.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampsbb.delegate.model.DelegationTypeModel
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader

class OriginalTypeLoader(private val typeModel: DelegationTypeModel) : TypeLoader {
    override fun load(): List<TypeWrapper> {
        val originalType = typeModel.originalType!!
        return listOf(originalType)
    }
}
