/*
 * Inserts a mapping expression at a completion point after a dialog has chosen how an entity and a
 * DTO are mapped. The code branches on the model's mapping type: MapStruct, ModelMapper or a
 * custom handler. Each branch hands the insertion to a lookup element's or handler's handleInsert,
 * inside a write command action on the entity's project. For MapStruct, a mapper class is fetched
 * or created first, and a matching mapper method must be found before anything is written.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MappingCreatorService
import com.telsaria.ampjpb.completion.bean.injection.getOrCreateMapperClass
import com.telsaria.ampsbb.bean.injection.MapToExpressionCompletionContributor.MapStructMethodArgsParameters
import com.telsaria.ampsbb.bean.injection.MapToExpressionCompletionContributor.MapStructMethodLookupElement
import com.telsaria.ampsbb.bean.injection.ModelMapperExpressionCompletionContributor.MapViaModelMapperLookupElement
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.hint.HintManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass

open class MappingCreatorServiceImpl : MappingCreatorService{

    override fun createMapping(
            model: EntityToDtoMapperDialog.MapperModel,
            dtoPsiClass: PsiClass?,
            entityClass: PsiClass,
            wrapType: ExpressionCompletionProvider.WrapType?,
            context: InsertionContext) {
        // An entity class without a qualified name stops the call before any branch runs, so
        // nothing is inserted.
        val entityFqn = entityClass.qualifiedName ?: return
        when (model.mappingType) {
            DtoMappingType.MapStruct -> {
                // A null dtoPsiClass means the entity-to-DTO direction, and the same flag is
                // passed to findMapperMethod as isEntityToDto.
                val mapperClass = model.getOrCreateMapperClass(dtoPsiClass == null, entityClass, wrapType, dtoPsiClass = dtoPsiClass)
                // With no DTO PSI class, the DTO name comes from model.targetClassFqn, and the
                // call returns silently if that is also null.
                val dtoFqn = dtoPsiClass?.qualifiedName ?: model.targetClassFqn ?: return
                val mapperMethod = MapStructUtil.findMapperMethod(
                        mapperClass,
                        entityFqn = entityFqn,
                        dtoFqn = dtoFqn,
                        isEntityToDto = dtoPsiClass == null,
                        wrapType = if (model.isCollectionMapping) wrapType else null)

                // A missing method is reported to the user as an editor hint rather than failing
                // silently.
                if (mapperMethod == null) {
                    HintManager.getInstance().showErrorHint(context.editor, "Cannot create mapping expression: could not find appropriate mapper method")
                    return
                }

                WriteCommandAction.runWriteCommandAction(entityClass.project) {
                    // The wrap type is used in only one place. If model.isCollectionMapping is
                    // true, wrapType goes to the method lookup above and the inserted call gets
                    // null. Otherwise the lookup gets null and the inserted call is wrapped.
                    val realWhWrapType = if (wrapType != null && !model.isCollectionMapping) wrapType else null
                    // The class handed to fromMethod is dtoPsiClass when present, else
                    // entityClass.
                    val parameters = MapStructMethodArgsParameters.fromMethod(mapperMethod, dtoPsiClass ?: entityClass)
                    MapStructMethodLookupElement(mapperClass, mapperMethod, "", realWhWrapType, parameters) .handleInsert(context)
                }
            }
            DtoMappingType.ModelMapper -> {
                // The call inserts nothing when there is no target class or when the ModelMapper
                // class cannot be resolved in the project.
                val dtoClass = model.targetClass ?: return
                val modelMapperPsiClass = ModelMapperUtil.getModelMapperPsiClass(dtoClass.project) ?: return
                WriteCommandAction.runWriteCommandAction(entityClass.project) {
                    MapViaModelMapperLookupElement(dtoClass, modelMapperPsiClass, wrapType).handleInsert(context)
                }
            }
            DtoMappingType.Custom -> {
                WriteCommandAction.runWriteCommandAction(entityClass.project) {
                    CustomMappingInsertHandler(model).handleInsert(context)
                }
            }
            else -> {
            }
        }
    }

}
