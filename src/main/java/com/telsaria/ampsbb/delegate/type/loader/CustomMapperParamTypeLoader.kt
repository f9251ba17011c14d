/*
 * Lists custom mapper options for a parameter whose type resolves to an entity. It finds DTOs for
 * that entity, searches the delegate class's resolve scope for custom mapping methods and wraps
 * each usable one. The wrapper holds the new parameter type, the entity and DTO types and the
 * mapper class.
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
import com.intellij.util.mappingNotNull

class CustomMapperParamTypeLoader(
    val context: DelegationContext,
    val typeWrapper: PsiTypeWrapper
) : TypeLoader {
    override fun load(): List<TypeWrapper> {
        val project = context.project
        // Collection or wrapper types are unwrapped first, so an entity inside a generic type can
        // still match.
        val psiClass = typeWrapper.type.unwrapType(project).toPsiClass(project) ?: return emptyList()
        val entityPsi = EntityPsi.getInstance(psiClass).takeIf { it.isValid } ?: return emptyList()
        // An entity without a qualified name, or with no known DTOs, gives an empty DTO list, and
        // the mapper search still runs.
        val dtoClassNames = entityPsi.fqn?.let {
            EntityDtoService.getInstance(project).getDtosForEntity(it)?.mapNotNull { it.qualifiedName }
        } ?: emptyList()
        // Without a delegate target class there is no scope to search, so no options are offered.
        val searchScope = context.target?.element?.asPsiDelegate()?.psiClass?.resolveScope ?: return emptyList()
        return CustomMapperSearch.getInstance(project)
            .findMappingsForClass(psiClass, dtoClassNames, searchScope)
            .mappingNotNull {
                val mappingMethod = it.method ?: return@mappingNotNull null
                val mappingClass = mappingMethod.containingClass ?: return@mappingNotNull null
                // Methods with more than one parameter are skipped.
                if (mappingMethod.parameterList.parametersCount > 1)  return@mappingNotNull null

                val isCollectionParam = typeWrapper.type.isCollection()
                // A single-value parameter cannot use a mapper that returns a collection.
                if (!isCollectionParam && it.isReturnCollection) return@mappingNotNull null

                val returnType = mappingMethod.returnType ?: return@mappingNotNull null
                // A collection-returning mapper's return type must be assignable from the
                // parameter's type.
                if (it.isReturnCollection && !returnType.isAssignableFrom(typeWrapper.type)) return@mappingNotNull null

                val entityType = it.entityPointer.element!!.toPsiType()
                val dtoType = it.dtoPointer.element!!.toPsiType()
                val newType = when {
                    // When both the parameter and the mapper are collections, the mapper's own
                    // parameter type is used directly. Otherwise the parameter type and the DTO
                    // type are passed to PsiHelper.replaceGenericType.
                    isCollectionParam && it.isReturnCollection -> mappingMethod.parameterList.getParameter(0)!!.type
                    else -> PsiHelper.replaceGenericType(typeWrapper.type, project, dtoType)
                }
                CustomMappingTypeWrapper(
                    newType,
                    entityType,
                    dtoType,
                    ExistingMapperInfo(mappingClass, DtoMappingType.Custom),
                    isCollectionParam
                )
            }.toList()
    }
}
