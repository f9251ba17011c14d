package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer

fun DtoAndMapperModel.createDtoAndMapper(project: Project): DtoAndMapperCreationResult {
    val createdDtos = ArrayList<SmartPsiElementPointer<PsiClass>>()

    val dtoService = DtoCreator.getInstanceOrThrow(project, language)
    // The creator adds every DTO it makes, including nested ones, to createdDtos; the return value
    // is the primary DTO only.
    val primaryCreatedDto = dtoService.create(dtoModel, directory, createdDtos)
    PftService.getInstance().update(PremPlace.DTO)
    // With no primary DTO the result is empty and no mapper is made, though any DTOs already
    // recorded in the list are dropped from the result.
    if (primaryCreatedDto == null) return DtoAndMapperCreationResult(emptyList(), null)
    val mapper = mapperModel?.createMapper(
        project,
        dtoModel,
        language,
        createMapperMethods
    )
    // Smart pointers whose element no longer resolves are skipped, so the list may be shorter than
    // the number of DTOs created.
    return DtoAndMapperCreationResult(createdDtos.mapNotNull { it.element }, mapper)
}

fun MapperModel.createMapper(
    project: Project,
    dtoModel: AttributesOwner,
    language: Language,
    createMapperMethods: Boolean
): PsiClass? {
    // The component model is read from the project before any mapper is built or updated.
    setMapStructComponentModel(MapStructUtil.getMapStructComponentModel(project))
    val mapperInfo: MapperInfo = mapperInfo

    return when {
        mapperInfo is ExistingMapperInfo -> {
            // An existing mapper whose class no longer resolves yields null rather than a new
            // mapper.
            val existsClass = mapperInfo.psiClass ?: return null
            if (createMapperMethods) {
                (MapperCreator.getInstance(existsClass) as MapperCreator?)
                    ?.updateExistsClass(existsClass, this, dtoModel)
            }
            else {
                // keep the existing mapper as is
                existsClass
            }
        }
        mapperInfo is NewMapperInfo -> {
            (MapperCreator.getInstance(project, language) as MapperCreator?)
                ?.create(mapperInfo, this, dtoModel)
        }
        else -> null
    }
}
