/*
 * Builds DTO-based candidate types for an entity type through MapStruct mappers, using a template
 * method. The load method resolves the wrapped type to a valid entity and collects that entity's
 * DTOs. It then finds the MapStruct mappers in the project and asks PsiHelper.findDtoModel for
 * models in the direction set by the subclass. Each model found goes to the subclass's
 * createDtoMapper, which accepts it or drops it.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.MapStructDtoPsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

abstract class MapstructTypeLoader(
    protected val context: DelegationContext,
    protected val typeWrapper: PsiTypeWrapper
) : TypeLoader {

    /**
     * The project is taken once from the context and is shared with subclasses for type lookups.
     */
    protected val project: Project = context.project

    /**
     * This value is passed to every findDtoModel call. The parameter loader returns TO_ENTITY and
     * the return loader returns FROM_ENTITY.
     */
    abstract fun mappingDirection(): MappingDirection

    /**
     * Returning null drops the model, because load collects the results with mapNotNull.
     */
    abstract fun createDtoMapper(dtoModel: EntityDtoModel): MapStructDtoPsiTypeWrapper?

    override fun load(): List<TypeWrapper> {
        // The type passes through unwrapType before class resolution. If no class results, load
        // returns no candidates.
        val entityPsiClass = typeWrapper.type.unwrapType(project)
            .toPsiClass(project) ?: return emptyList()

        // check that the type is a valid entity
        val entityPsi = EntityPsi.getInstance(entityPsiClass).takeIf {
            it.isValid
        } ?: return emptyList()

        val entityDtoService = EntityDtoService.getInstance(project)
        val dtoClasses = entityDtoService.getDtosForEntity(entityPsi.fqn ?: "")

        val mapstructSearch = MapStructSearch.getInstance(project)

        // Mappers are searched only in the project scope. If none are found, load returns before
        // any DTO model lookup.
        val mappers = mapstructSearch.findMapStructMappers(GlobalSearchScope.projectScope(project))
        if (mappers.isEmpty()) {
            return emptyList()
        }

        // Each DTO is paired with each mapper, so two DTOs and three mappers give six findDtoModel
        // calls. All models found are flattened into a single list.
        return dtoClasses.flatMap { dto ->
            mappers.map { ExistingMapperInfo(it) }
                .flatMap { PsiHelper.findDtoModel(it, entityPsi.psiClass, dto, mappingDirection()) }
                .mapNotNull { createDtoMapper(it) }
        }
    }
}
