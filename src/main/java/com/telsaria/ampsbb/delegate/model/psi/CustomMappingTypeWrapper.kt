/*
 * Mapping wrapper that sits in the "Method Mapping" group. A companion factory builds one from
 * entity, DTO and mapper classes, and copy rebuilds it with a new result type.
 */
package com.telsaria.ampsbb.delegate.model.psi

import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiType

class CustomMappingTypeWrapper(
    resultType: PsiType,
    entityType: PsiType,
    dtoType: PsiType,
    mapperInfo: MapperInfo? = null,
    isCollectionMapping: Boolean = false
) : MappingPsiTypeWrapper(resultType, entityType, dtoType,
    mapperInfo, isCollectionMapping, GROUP) {

    companion object {

        val GROUP = TypeWrapper.Group("Method Mapping", 50)

        /**
         * The DTO class type fills both the result and dto slots, and the mapper is recorded as an
         * existing one with DtoMappingType.Custom.
         */
        fun existingMapperDto(
            entityClass: PsiClass,
            dtoClass: PsiClass,
            mapperClass: PsiClass,
            isCollectionMapping: Boolean = false
        ): CustomMappingTypeWrapper {
            val dtoClassType = dtoClass.toPsiType()
            return CustomMappingTypeWrapper(
                dtoClassType,
                entityClass.toPsiType(),
                dtoClassType,
                ExistingMapperInfo(mapperClass, DtoMappingType.Custom),
                isCollectionMapping
            )
        }
    }

    /**
     * Entity type, dto type, mapper info and the collection flag carry over unchanged, so only the
     * result type differs from this instance.
     */
    override fun copy(resultType: PsiType): CustomMappingTypeWrapper {
        return CustomMappingTypeWrapper(resultType, entityType, dtoType, mapperInfo, isCollectionMapping)
    }
}
