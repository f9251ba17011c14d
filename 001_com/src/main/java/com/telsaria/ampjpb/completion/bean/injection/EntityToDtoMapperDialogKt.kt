package com.telsaria.ampjpb.completion.bean.injection

import com.telsaria.ampjpb.action.creation.mapping.ExistingMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperDefaultMethod
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.intellij.psi.PsiClass
import com.intellij.util.lateinitVal

/**
 * Creation of mapper class and methods (If necessary)
 */
internal fun EntityToDtoMapperDialog.MapperModel.getOrCreateMapperClass(
    isEntityToDto: Boolean,
    entityClass: PsiClass,
    wrapType: ExpressionCompletionProvider.WrapType?,
    dtoPsiClass: PsiClass?
): PsiClass {
    // Fails fast when no mapper was chosen; the rest needs either an existing or a new mapper.
    val selectedMapperInfo = requireNotNull(mapperInfo)
    // An explicit DTO class wins over the model's target class; one of them must be present.
    val dtoClass = requireNotNull(dtoPsiClass ?: targetClass)

    val project = entityClass.project

    val mapperModel = MapperModel(
        mapperInfo = selectedMapperInfo,
        dtoClassFqn = dtoClass.qualifiedName!!,
        entityClassFqn = entityClass.qualifiedName!!,
        dtoClassName = dtoClass.name!!,
        entityClassName = entityClass.name!!,
        defaultMethods = if (isEntityToDto) arrayOf(MapperDefaultMethod.TO_DTO) else arrayOf(MapperDefaultMethod.TO_ENTITY),
        wrapType = if (isCollectionMapping) wrapType else null,
    )
    // Set before either branch so both updating and creating a mapper see the project's component
    // model.
    mapperModel.mapStructComponentModel = MapStructUtil.getMapStructComponentModel(project)

    // Assigned in exactly one branch below; reading it unassigned fails, so mapper info that is
    // neither existing nor new ends in an error.
    var mapperClass: PsiClass by lateinitVal()

    if (selectedMapperInfo is ExistingMapperInfo) {
        mapperClass = requireNotNull(selectedMapperInfo.psiClass)
        // Reuses a matching method when one exists, so repeated completion does not add duplicate
        // mapping methods.
        val mapperMethod = MapStructUtil.findMapperMethod(mapperClass, entityClass.qualifiedName!!, dtoClass.qualifiedName!!, dtoPsiClass == null, null, mapperModel.wrapType)
        if (mapperMethod == null) {
            // If no creator handles this class, nothing is added and the existing mapper is still
            // returned.
            MapperCreator.getInstance(mapperClass)?.updateExistsClass(mapperClass, mapperModel, dtoModel ?: DTOModel(project))
        }
    } else if (selectedMapperInfo is NewMapperInfo) {
        mapperClass = MapperCreator.getInstanceForElement(dtoClass).create(selectedMapperInfo, mapperModel, dtoModel ?: DTOModel(project))!!
    }
    return mapperClass
}
