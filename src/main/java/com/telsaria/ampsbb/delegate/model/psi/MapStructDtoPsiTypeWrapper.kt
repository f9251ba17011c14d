/*
 * Mapping wrapper in the "DTO" group, shown with the JPA DTO icon. A companion factory builds one
 * around an existing mapper class. copy rebuilds the wrapper with a different result type and
 * keeps all other fields.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

import javax.swing.Icon

class MapStructDtoPsiTypeWrapper(
    resultType: PsiType,
    entityType: PsiType,
    dtoType: PsiType,
    mapperInfo: MapperInfo? = null,
    isCollectionMapping: Boolean = false
) : MappingPsiTypeWrapper(resultType, entityType, dtoType,
    mapperInfo, isCollectionMapping, GROUP) {

    companion object {

        val GROUP = TypeWrapper.Group("DTO", 50)

        /**
         * The DTO class type is used for both the result and dto slots. ExistingMapperInfo is
         * given only the mapper class, with no DtoMappingType, unlike the Custom type used by the
         * method-mapping factory.
         */
        fun existingMapperDto(
            entityClass: PsiClass,
            dtoClass: PsiClass,
            mapperClass: PsiClass,
            isCollectionMapping: Boolean = false
        ): MapStructDtoPsiTypeWrapper {
            val dtoClassType = dtoClass.toPsiType()
            return MapStructDtoPsiTypeWrapper(
                dtoClassType,
                entityClass.toPsiType(),
                dtoClassType,
                ExistingMapperInfo(mapperClass),
                isCollectionMapping
            )
        }
    }

    override val descriptorIcon: Icon = JpaIcons.Jpa.Dto

    /**
     * The return type is narrowed to this subclass so callers keep the concrete wrapper. The
     * entity type, dto type, mapper info and collection flag are passed through unchanged.
     */
    override fun copy(resultType: PsiType): MapStructDtoPsiTypeWrapper {
        return MapStructDtoPsiTypeWrapper(resultType, entityType, dtoType, mapperInfo, isCollectionMapping)
    }
}
