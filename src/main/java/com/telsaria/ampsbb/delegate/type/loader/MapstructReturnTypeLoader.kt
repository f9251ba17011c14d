/*
 * Handles the FROM_ENTITY mapping direction for a type used as a return value, mirroring the
 * parameter loader. It keeps a DTO model only when its mapper method has at most one parameter
 * that is not annotated with @Context, and when the mapper's input matches the collection shape of
 * the wrapped type. The result is offered as a MapStruct-backed candidate.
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

class MapstructReturnTypeLoader(
    context: DelegationContext,
    typeWrapper: PsiTypeWrapper
) : MapstructTypeLoader(context, typeWrapper) {

    override fun mappingDirection(): MappingDirection = MappingDirection.FROM_ENTITY

    override fun createDtoMapper(dtoModel: EntityDtoModel): MapStructDtoPsiTypeWrapper? {
        val method = dtoModel.method ?: return null
        val parameters = method.parameterList.parameters
            .filterNot { it.hasAnnotation("org.mapstruct.Context") }

        if (parameters.size > 1) {
            return null
        }

        // method return type should match generic type - cancel any transformations between types
        val returnIsCollection = typeWrapper.type.isCollection()
        // For example, a plain Owner return with a mapper that accepts a collection is rejected,
        // while a List<Owner> return with a single-value mapper passes.
        if (!returnIsCollection && dtoModel.isAcceptCollection) return null

        // The first remaining parameter is treated as the mapping source.
        val sourceParam = parameters[0]
        val sourceType = sourceParam.type
        // A collection-accepting mapper must take a source type that accepts the wrapped type, or
        // the model is dropped.
        if (dtoModel.isAcceptCollection && !sourceType.isAssignableFrom(typeWrapper.type)) return null

        val entityType = dtoModel.entityPointer.element!!.toPsiType()
        val dtoType = dtoModel.dtoPointer.element!!.toPsiType()
        // This is true only when both the wrapped return type and the mapper input are
        // collections. In that case the mapper's declared return type is offered directly instead
        // of the rewritten wrapped type.
        val collectionType = returnIsCollection && dtoModel.isAcceptCollection

        val resultType = if (!collectionType) {
            PsiHelper.replaceGenericType(typeWrapper.type, project, dtoType)
        } else {
            method.returnType!!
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
