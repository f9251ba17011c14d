/*
 * Specialises the entity/DTO mapping wrapper for ModelMapper conversion. It reuses the base
 * rendering, naming and equality, and passes a fixed group to the base class.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiType
import javax.swing.Icon

class ModelMapperDtoPsiTypeWrapper(
    resultType: PsiType,
    entityType: PsiType,
    dtoType: PsiType,
    mapperInfo: MapperInfo? = null,
    isCollectionMapping: Boolean = false
) : MappingPsiTypeWrapper(resultType, entityType, dtoType, mapperInfo, isCollectionMapping, GROUP) {

    /**
     * Returns this subclass rather than the base type, so a copy still passes the runtime-class
     * check in equals.
     */
    override fun copy(resultType: PsiType): ModelMapperDtoPsiTypeWrapper {
        return ModelMapperDtoPsiTypeWrapper(resultType, entityType, dtoType, mapperInfo, isCollectionMapping)
    }

    override val descriptorIcon: Icon = JpaIcons.Jpa.Dto

    companion object {
        val GROUP = TypeWrapper.Group("DTO", 50)
    }
}
