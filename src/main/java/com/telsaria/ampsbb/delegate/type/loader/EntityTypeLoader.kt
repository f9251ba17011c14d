/*
 * Maps a POJO (DTO) type back to the entity class that EntityDtoService links it to. When the
 * project has no MapStruct mappers, a single wrapper without mapper info is returned. Otherwise
 * every mapper is searched for DTO-to-entity methods between the pair, and each method found
 * becomes its own wrapper. Non-POJO types, unresolvable types and DTOs with no known entity yield
 * nothing.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.EntityPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.search.GlobalSearchScope

class EntityTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {
    /**
     * Captured from the context at construction and used by every lookup in load().
     */
    private val project = context.project

    override fun load(): List<TypeWrapper> {
        val pojoClass = typeWrapper.type.unwrapType(project).toPsiClass()
        if (pojoClass != null && PojoBeanUtils.isPojo(pojoClass)) {
            val entityClass = EntityDtoService.getInstance(project).findEntityByDtoClass(pojoClass) ?: return emptyList()
            // This result type is shared by every wrapper returned below.
            val returnType = PsiHelper.replaceGenericType(typeWrapper.type, project, entityClass)
            // Mappers are searched across the whole project scope, not the target class's resolve
            // scope.
            val mappers = MapStructSearch.getInstance(project).findMapStructMappers(GlobalSearchScope.projectScope(project))
            // If mappers exist but none has a matching TO_ENTITY method, the result is empty
            // rather than falling back to a single wrapper without mapper info.
            return if (mappers.isEmpty()) {
                listOf(EntityPsiTypeWrapper(returnType, pojoClass.toPsiType(), entityClass.toPsiType()))
            } else {
                mappers.flatMap {
                    return@flatMap PsiHelper.findDtoModel(ExistingMapperInfo(it), entityClass, pojoClass, MappingDirection.TO_ENTITY)
                }
                    .mapNotNull { it.method }
                    .map {
                        EntityPsiTypeWrapper(
                            resultType = returnType,
                            entityType = entityClass.toPsiType(),
                            dtoType = pojoClass.toPsiType(),
                            mapperInfo = MapperMethodInfo(it.containingClass!!, it)
                        )
                    }
            }
        }
        // Reached when the type resolves to no class or to a class that is not a POJO.
        return emptyList()
    }
}
