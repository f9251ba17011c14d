/*
 * Immutable pairing of a DelegateTypeComboboxWithBrowseAndCreateActions with a
 * MappingPsiTypeWrapper.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper

data class DelegateUserTypeModel(
    val initiator: DelegateTypeComboboxWithBrowseAndCreateActions,
    val userType: MappingPsiTypeWrapper
)
