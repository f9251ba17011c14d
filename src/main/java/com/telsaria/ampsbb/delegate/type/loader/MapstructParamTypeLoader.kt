/*
 * Handles the TO_ENTITY mapping direction for a type used as a method parameter. It turns each DTO
 * model found by MapstructTypeLoader into a MapStruct-backed candidate. A model is kept only when
 * its mapper method has at most one parameter that is not annotated with @Context, and when its
 * collection shape fits the wrapped type.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper

class MapstructParamTypeLoader(
    context: DelegationContext,
    typeWrapper: PsiTypeWrapper
) : MapstructTypeLoader(context, typeWrapper) {

    override fun mappingDirection(): MappingDirection = MappingDirection.TO_ENTITY

    override fun createDtoMapper(dtoModel: EntityDtoModel): MapStructDtoPsiTypeWrapper? {
        val method = dtoModel.method ?: return null
        val parameters = method.parameterList.parameters
            .filterNot { it.hasAnnotation("org.mapstruct.Context") }

        // @Context parameters were filtered out above, so only real source parameters count toward
        // this limit of one.
        if (parameters.size > 1) {
            return null
        }

        // method parameter should match generic type - cancel any transformations between types
        val paramIsCollection = typeWrapper.type.isCollection()
        // For example, a plain Owner parameter with a mapper returning a collection is rejected,
        // while a List<Owner> parameter with a single-value mapper passes.
        if (!paramIsCollection && dtoModel.isReturnCollection) return null

        val returnType = method.returnType ?: return null
        // When the mapper returns a collection, its declared return type must accept the wrapped
        // type, or the model is dropped.
        if (dtoModel.isReturnCollection && !returnType.isAssignableFrom(typeWrapper.type)) return null

        val entityType = dtoModel.entityPointer.element!!.toPsiType()
        val dtoType = dtoModel.dtoPointer.element!!.toPsiType()
        // This is true only when both the wrapped type and the mapper's return are collections. In
        // that case the mapper's own source parameter type is offered as it stands. Otherwise the
        // wrapped type goes through PsiHelper.replaceGenericType with the DTO type.
        val collectionType = paramIsCollection && dtoModel.isReturnCollection

        val resultType = if (!collectionType) {
            PsiHelper.replaceGenericType(typeWrapper.type, project, dtoType)
        } else {
            parameters[0].type
        }

        // Bundles the offered type, the entity and DTO types, the mapper class and method, and the
        // collection flag.
        return MapStructDtoPsiTypeWrapper(
            resultType,
            entityType,
            dtoType,
            MapperMethodInfo(method.containingClass!!, method),
            collectionType
        )
    }
}
