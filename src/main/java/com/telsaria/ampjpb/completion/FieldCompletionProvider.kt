/*
 * Offers completion items inside a DTO class for attributes of its backing entity that the DTO
 * does not yet declare, and generates the chosen field when one is accepted. addCompletions checks
 * where the caret is (directly in the class body, or in a constructor), finds the entity for the
 * DTO and captures the PSI element to replace. addAttributesToDtoVariants then emits one lookup
 * element per matching attribute. On insert, the lookup element later runs one write command that
 * creates the field, deletes the captured element and extends the MapStruct entity-to-DTO mappers.
 */
package com.telsaria.ampjpb.completion

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.projection.AddAttributesToDtoDialog
import com.telsaria.ampjpb.action.creation.projection.AddToDtoModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.telsaria.ampjpb.config.IocStateComponentProvider
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.pojo.EntityPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiParserFacade
import com.intellij.refactoring.extractMethod.newImpl.ExtractMethodHelper
import com.intellij.util.ProcessingContext
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UIdentifier
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UastUtils
import org.jetbrains.uast.toUElement

class FieldCompletionProvider : CompletionProvider<CompletionParameters>() {
    override fun addCompletions(
        parameters: CompletionParameters,
        context: ProcessingContext,
        result: CompletionResultSet,
    ) {
        val project = parameters.position.project
        // The prefix is the whole text of the token at the caret in the original file, not only
        // the part before the caret.
        val position = parameters.originalPosition.toUElement() ?: return
        val originalPosition = parameters.originalPosition ?: return
        val prefix = originalPosition.text ?: return

        val iocState = IocStateComponentProvider.getIocState(project)
        // When smart completion is unavailable, no items are added at all.
        if (iocState.isSmartCompletionNotAvailable) return

        // Only identifier tokens get items; any other kind of token adds nothing.
        if (position is UIdentifier) {
            if (!JpaSectionUtils.isLicensed()) return
            var elementToReplace: PsiElement = originalPosition
            val dtoClass = UastUtils.getParentOfType(position, UClass::class.java, true)?.javaPsi ?: return
            val parentMethod = UastUtils.getParentOfType(position, UMethod::class.java, true)
            when (parentMethod) {
                null -> {
                    // climb up to the class member that contains the caret
                    while (true) {
                        val parent = elementToReplace.parent
                        // Stops at the direct child of the class, for example the partly typed
                        // field declaration, so that whole member becomes the anchor that is later
                        // deleted.
                        if (parent == null || parent is PsiClass) break
                        elementToReplace = parent
                    }
                }
                else -> {
                    // Inside an ordinary method nothing is offered; only constructors continue.
                    if (!parentMethod.isConstructor) return
                    // Record classes skip the range check below.
                    if (parentMethod.isConstructor && !dtoClass.isRecord) {
                        // inside a constructor only its parameter list is completed
                        val offset = parameters.offset
                        val paramRange = parentMethod.parameterList.textRange ?: return
                        // Both ends are inclusive; with the parameter list at offsets 40..55, a
                        // caret at 55 passes and a caret at 60 returns.
                        if (paramRange.startOffset > offset || paramRange.endOffset < offset) return
                    }
                    // In a constructor only the token's immediate parent is replaced, not the
                    // whole member.
                    elementToReplace = elementToReplace.parent
                }
            }

            // A DTO with no associated entity gets no items.
            val entityClass = EntityDtoService.getInstance(project).findEntityByDtoClass(dtoClass) ?: return
            addAttributesToDtoVariants(prefix, entityClass, dtoClass, elementToReplace, parentMethod != null, result)
        }
    }

    private fun addAttributesToDtoVariants(
        prefix: String,
        entityClass: PsiClass,
        dtoClass: PsiClass,
        elementToReplace: PsiElement,
        toConstructor: Boolean,
        result: CompletionResultSet,
    ) {
        val project = entityClass.project
        // allFields includes inherited fields, so an attribute already declared in a superclass is
        // not offered again.
        val dtoFields = dtoClass.allFields

        val pojoBean =
            PojoBeanFactory.getInstance(project).getBean(entityClass)
        pojoBean.allAttributes.forEach { entityAttribute ->
            val fieldName = entityAttribute.name
            // The match is a case-sensitive prefix test; with prefix "na", entity attributes name,
            // nationality and age, and a DTO already holding name, only nationality is offered.
            if (fieldName.startsWith(prefix) && dtoFields.none { it.name == fieldName }) {
                val dtoAttributeModel = DtoAttributeModel(entityAttribute).apply { name = fieldName }

                result.addElement(
                    AddAttributeToDtoLookupElement(dtoAttributeModel, entityClass, dtoClass, elementToReplace, toConstructor)
                )
            }
        }
    }

    private class AddAttributeToDtoLookupElement(
        val attributeModel: DtoAttributeModel,
        val entityClass: PsiClass,
        val dtoClass: PsiClass,
        val elementToReplace: PsiElement,
        val toConstructor: Boolean,
    ) : LookupElement() {
        /**
         * The lookup string is the attribute name, so the completion list filters and inserts by
         * it.
         */
        override fun getLookupString(): String {
            return attributeModel.name
        }

        override fun renderElement(presentation: LookupElementPresentation) {
            super.renderElement(presentation)
            presentation.itemText = attributeModel.name
            presentation.icon = JpaIcons.Persistence.StandardBasic
            presentation.setTailText(" from ${entityClass.name}", true)

            val attributeDtoType = attributeModel.attribute.dtoType
            val typeFqn = Fqn(attributeDtoType.className, attributeDtoType.packageName)
            // When the attribute has a collection type, the shown type is built from that
            // collection wrapped around the element type; otherwise it is just the element type's
            // name.
            val typeText = attributeModel.attribute.collectionTypeFqn?.let { Fqn.ofFullName(it).wrap(typeFqn).getName(false) }
                ?: typeFqn.getName(false)
            presentation.typeText = typeText
        }

        override fun handleInsert(context: InsertionContext) {
            Event.registerCodeCompletion(CompletionId("dto_field"), context)
            // Deferred so that the dialog and the write command run after completion has finished
            // its own insertion.
            ApplicationManager.getApplication().invokeLater {
                // An attribute whose DTO type is another entity needs the dialog to build the
                // model; cancelling it, or an empty model, leaves the code unchanged.
                val dtoModel = if (attributeModel.attribute.dtoType is Entity) {
                    val dialog = AddAttributesToDtoDialog(
                        project = entityClass.project,
                        directory = dtoClass.containingFile.parent!!,
                        pojoBean = EntityPojoBean(EntityPsi.getInstance(entityClass)),
                        dtoClass = dtoClass,
                        selectedField = attributeModel.attribute.psiElement as? PsiField
                    )
                    if (!dialog.showAndGet()) {
                        return@invokeLater
                    }
                    dialog.buildModel().firstOrNull() ?: return@invokeLater
                } else {
                    // A plain attribute becomes a model holding just this one attribute.
                    AddToDtoModel(dtoClass).apply {
                        attributes.add(attributeModel)
                    }
                }

                // Without a creator for this class nothing is generated and the typed text stays.
                val dtoCreator = DtoCreator.getInstance(dtoClass) ?: return@invokeLater
                // Everything below runs as one write command, so a single undo reverts the fields,
                // the deletion and the mapper changes together.
                WriteCommandAction.runWriteCommandAction(dtoClass.project) {
                    dtoCreator.createExternalObjects(dtoClass, dtoModel)
                    if (toConstructor) {
                        // In a constructor the typed element is removed first and the fields are
                        // generated without an anchor.
                        elementToReplace.delete()
                        dtoCreator.generateFields(dtoClass, dtoModel, null)
                    } else {
                        // Fields are generated against the anchor while it still exists; deleting
                        // it first would leave no position to place them at.
                        val createdFields = dtoCreator.generateFields(dtoClass, dtoModel, elementToReplace)
                        elementToReplace.delete()
                        createdFields.firstOrNull()?.let { firstField ->
                            val newLine = PsiParserFacade.getInstance(dtoClass.project).createWhiteSpaceFromText("\n")
                            // Adds a line break after the first new field.
                            ExtractMethodHelper.addSiblingAfter(firstField, newLine)
                        }
                    }

                    val mappers =
                        MapStructUtil.getMappersFromEntityToDto(entityClass.qualifiedName!!, dtoClass.qualifiedName!!, dtoClass.project)
                    for (model in mappers) {
                        // Mapper models without a method are skipped; each one that has a method
                        // gets the mappings and attribute mappers for the new model.
                        if (model.method != null) {
                            val mapperCreator = MapperCreator.getInstance(model.method) ?: continue
                            mapperCreator.addMissingMappings(dtoModel, model.method)
                            mapperCreator.addMissingAttributesMappers(dtoModel, model.method)
                        }
                    }
                }
            }
        }
    }
}
