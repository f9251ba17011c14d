/*
 * Mapping wrapper placed in the "Domain Entity" group. Apart from the group it passes to its base,
 * the only thing it overrides is the icon, which is the JPA DTO icon.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiType

import javax.swing.Icon

class EntityPsiTypeWrapper(
        resultType: PsiType,
        entityType: PsiType,
        dtoType: PsiType,
        mapperInfo: MapperInfo? = null,
        isCollectionMapping: Boolean = false
) : MappingPsiTypeWrapper(resultType, entityType, dtoType,
    mapperInfo, isCollectionMapping, GROUP) {

    companion object {
        val GROUP = TypeWrapper.Group("Domain Entity", 50)
    }

    override val descriptorIcon: Icon = JpaIcons.Jpa.Dto
}
