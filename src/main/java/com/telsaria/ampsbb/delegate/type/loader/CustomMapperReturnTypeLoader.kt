/*
 * Offers the result types of custom mapper methods that convert an entity to one of its known DTO
 * classes. load() resolves the delegated type to an entity and gathers the names of that entity's
 * DTO classes from EntityDtoService. It then searches for mappings within the target class's
 * resolve scope, filters each mapping by parameter count and collection compatibility, and wraps
 * the ones that remain. Any missing piece along the way yields an empty list instead of an error.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.PsiClass
import com.intellij.util.mappingNotNull

class CustomMapperReturnTypeLoader(
    val context: DelegationContext,
    val typeWrapper: PsiTypeWrapper
) : TypeLoader {
    override fun load(): List<TypeWrapper> {
        val project = context.project
        val psiClass = typeWrapper.type.unwrapType(project).toPsiClass(project) ?: return emptyList()
        val entity = EntityPsi.getInstance(psiClass).takeIf { it.isValid } ?: return emptyList()
        // An entity without a qualified name, or with no registered DTOs, gives an empty DTO list,
        // and the search still runs with it.
        val dtoTypes = entity.fqn?.let { EntityDtoService.getInstance(project).getDtosForEntity(it)?.mapNotNull(PsiClass::getQualifiedName) } ?: emptyList()
        // Without a resolvable target class there is no scope to search in, so nothing is offered.
        val scope = context.target?.element?.asPsiDelegate()?.psiClass?.resolveScope ?: return emptyList()
        val isCollectionType = typeWrapper.type.isCollection()
        return CustomMapperSearch.getInstance(project)
            .findMappingsForClass(psiClass, dtoTypes, scope)
            .mappingNotNull { model ->
                val method = model.method ?: return@mappingNotNull null
                val clazz = method.containingClass ?: return@mappingNotNull null
                // Methods with more than one parameter are skipped; a method with no parameters
                // passes this check but is dropped at getParameter(0) below, which gives null.
                if (method.parameterList.parametersCount > 1) return@mappingNotNull null
                // A mapper that accepts a collection is offered only when the delegated type is
                // itself a collection.
                if (!isCollectionType && model.isAcceptCollection) return@mappingNotNull null
                val parameter = method.parameterList.getParameter(0) ?: return@mappingNotNull null
                val parameterType = parameter.type ?: return@mappingNotNull null
                // For collection-accepting mappers, the parameter must accept the delegated type;
                // for example, a Collection<Order> parameter accepts a List<Order> value.
                if (model.isAcceptCollection && !parameterType.isAssignableFrom(typeWrapper.type)) return@mappingNotNull null
                // The !! asserts that both the entity pointer and the DTO pointer still resolve to
                // elements.
                val entityType = model.entityPointer.element!!.toPsiType()
                val dtoType = model.dtoPointer.element!!.toPsiType()
                val isCollectionMapping = isCollectionType && model.isAcceptCollection
                // Single-element mappings pass the original type and the DTO type to
                // replaceGenericType, while collection mappings use the mapper's declared return
                // type as it stands.
                val returnType = if (!isCollectionMapping) PsiHelper.replaceGenericType(typeWrapper.type, project, dtoType) else method.returnType!!
                CustomMappingTypeWrapper(
                    resultType = returnType,
                    entityType = entityType,
                    dtoType = dtoType,
                    mapperInfo = ExistingMapperInfo(clazz, DtoMappingType.Custom),
                    isCollectionMapping = isCollectionMapping
                )
            }
            .toList()
    }
}
