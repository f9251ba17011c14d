/*
 * Completion item "mapTo..." that opens an entity/DTO mapper dialog and, if the user accepts, asks
 * MappingCreatorService to generate the mapping at the completion site. The entity is held by a
 * smart pointer and the optional DTO through psiDelegate, so both are re-read when the deferred
 * dialog work runs. Supplying a DTO switches the mapping direction from TO_DTO to FROM_DTO.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MapperDialogProvider
import com.telsaria.ampjpb.completion.bean.injection.MappingCreatorService
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampjpb.util.psiDelegate
import com.telsaria.ampjpb.util.toPsiType
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPointerManager

class NewMappingMethodLookupItem(entityClass: PsiClass, dtoClass: PsiClass? = null, private val wrapType: ExpressionCompletionProvider.WrapType?  ) : LookupElement() {

    /**
     * A smart pointer keeps the entity reachable across the PSI changes made by the completion
     * insert; if it later resolves to null, the flow is aborted.
     */
    private val entityClassPointer = SmartPointerManager.createPointer(entityClass)
    private val dtoClass by dtoClass.psiDelegate()

    override fun getLookupString(): String {
        return "mapTo"
    }

    override fun handleInsert(context: InsertionContext) {
        MapToExpressionCompletionContributor.Utils.registerMapToCompletionEvent(
                context,
                isNewMapping = true
        )
        super.handleInsert(context)

        ApplicationManager.getApplication().invokeLater {
            // When needToShowDialog returns true for the DTO place, the mapper dialog is not
            // opened and no mapping is created.
            if(JpaSectionUtils.needToShowDialog(context.project, PremPlace.DTO)) return@invokeLater
            val entityClass = entityClassPointer.element ?: return@invokeLater
            // Without a DTO, the model starts from the entity type with no target class (TO_DTO).
            // With a DTO, it starts from the DTO type and targets the entity (FROM_DTO).
            val model = if (dtoClass == null) {
                EntityToDtoMapperDialog.MapperModel(
                        entityClass.toPsiType(),
                        null,
                        EntityToDtoMapperDialog.MappingDirection.TO_DTO,
                        wrapType
                )
            } else {
                EntityToDtoMapperDialog.MapperModel(
                        dtoClass!!.toPsiType(),
                        entityClass,
                        EntityToDtoMapperDialog.MappingDirection.FROM_DTO,
                        wrapType
                )
            }

            val project = entityClass.project
            val mapperDialog = MapperDialogProvider.getInstance(project).entityToDtoMapperDialog(entityClass, model)

            // Cancelling the dialog ends the flow with no changes. On accept, the dialog's current
            // model is passed on, which may differ from the initial one.
            if (!mapperDialog.showAndGet()) {
                return@invokeLater
            }

            val modelOnAccept = mapperDialog.model
            MappingCreatorService.getInstance(context.project)
                    .createMapping(modelOnAccept, dtoClass, entityClass, wrapType, context)
        }
    }

    override fun renderElement(presentation: LookupElementPresentation) {
        super.renderElement(presentation)
        presentation.setItemText("mapTo...")
        presentation.setIcon(JpaIcons.INSIGHT_NAVIGATE)
        presentation.setTailText("", true)
        presentation.setTypeText("from new Mapper Bean")
    }
}
