/*
 * Wraps a mapping between a filter type and a JPA Specification type. The filter type fills both
 * the result and DTO slots, and the specification type fills the entity slot. It is never a
 * collection mapping.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiType

class SpecificationFilterTypeWrapper(filterType: PsiType,
                                     specificationType: PsiType,
                                     mapperInfo: MapperInfo) : MappingPsiTypeWrapper(
    filterType, specificationType, filterType, mapperInfo, false, GROUP
) {
    companion object {
        val GROUP = TypeWrapper.Group("Map from JPA Specification filter", 50)
    }
}
