/*
 * Replaces the qualified reference at the completion point with a call to a mapper method that
 * converts between an entity and a DTO. The mapper method is resolved first. A `MapperMethodInfo`
 * is used directly. Otherwise the mapper class is created or found, then searched for a custom
 * method, and if none exists a delegate mapper is created and searched via MapStruct rules.
 * `createNewExpressionBuilder` then builds the call, optionally wrapped in a stream map, which
 * replaces the old expression before references are shortened and the caret is moved. Any missing
 * piece along the way ends the insert silently with no edit.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperMethodInfo
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.NewMapperInfo
import com.telsaria.ampjpb.action.creation.mapping.custom.CustomMapperSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.MethodFqn
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampsbb.delegate.model.psi.CustomMappingTypeWrapper
import com.telsaria.ampsbb.delegate.steps.MapperDelegateHelper
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement

/**
 * `argPosition` and `argsCount` place the receiver among empty argument slots in Java calls.
 * `cursorPositionArgument` picks the argument whose end receives the caret, and a negative value
 * means the end of the inserted call.
 */
class CustomMappingInsertHandler(
    private val mapperModel: EntityToDtoMapperDialog.MapperModel,
    private val argPosition: Int = 0,
    private val argsCount: Int = 1,
    private val cursorPositionArgument: Int = -1
) {

    fun handleInsert(context: InsertionContext) {
        val mapperInfo = mapperModel.mapperInfo ?: return
        val sourceType = mapperModel.sourceType
        val targetClass = mapperModel.targetClass ?: return
        val module = targetClass.module() ?: return

        // The enclosing qualified reference, such as `user.` being completed, is the expression
        // replaced; its receiver becomes the value that gets mapped.
        val element = context.file.findElementAt(context.startOffset)?.toUElement() ?: return
        val uExpression = element.getParentOfType<UQualifiedReferenceExpression>() ?: return
        val psiElement = uExpression.sourcePsi ?: return
        val project = psiElement.project

        val mapperMethod = run {
            if (mapperInfo is MapperMethodInfo) {
                MethodFqn(mapperInfo.psiMethod)
            } else {
                // In the TO_DTO direction the source type is the entity and the target class is
                // the DTO; any other direction swaps the two roles.
                val toDto = EntityToDtoMapperDialog.MappingDirection.TO_DTO == mapperModel.mappingDirection
                val entityType = if (toDto) sourceType else targetClass.toPsiType()
                val dtoType = if (toDto) targetClass.toPsiType() else sourceType

                // A `NewMapperInfo` causes a new mapper class to be generated from the entity bean
                // and the DTO; any other info is looked up by its FQN.
                val mapperClassName = if (mapperInfo is NewMapperInfo) {
                    val entityClass = entityType.toPsiClass(project) ?: return
                    val dtoClass = dtoType.toPsiClass(project) ?: return
                    val dtoModel = ExistingBeanAndDtoLinkedAttributes(PojoBeanFactory.getBean(entityClass), dtoClass, false)
                    val mapperModel = MapperModel(mapperInfo, dtoClassFqn = dtoClass.qualifiedName!!, entityClassFqn = entityClass.qualifiedName!!, dtoClassName = dtoClass.name!!, entityClassName = entityClass.name!!, wrapType = this.mapperModel.wrapType)
                    MapperCreator.getInstance(psiElement)?.create(mapperInfo, mapperModel, dtoModel)
                } else {
                    ClassFinder.findClass(project, mapperInfo.fqn)
                }
                val mapperClass = mapperClassName ?: return
                // The first custom method in the mapper's use scope that maps the entity's
                // canonical type to the DTO's wins.
                val customMappingType = CustomMapperSearch.getInstance(project)
                    .findCustomMethods(entityType.canonicalText, dtoType.canonicalText, mapperClass.useScope).firstOrNull()
                if (customMappingType != null) {
                    MethodFqn(customMappingType)
                } else {
                    // With no custom method, a delegate mapper class for the target class is
                    // fetched or created. That class is then searched for a method matching the
                    // types, the direction and the wrap type.
                    val delegateInfo =
                        MapperDelegateHelper.getInstance(project)
                            .getOrCreateMapperClass(
                                module, targetClass, CustomMappingTypeWrapper(
                                    dtoType,
                                    entityType,
                                    dtoType,
                                    mapperModel.mapperInfo,
                                    mapperModel.isCollectionMapping
                                ), false
                            )

                    val method = delegateInfo?.let {
                        MapStructUtil.findMapperMethod(
                            it,
                            entityType.canonicalText,
                            dtoType.canonicalText,
                            toDto,
                            null,
                            mapperModel.wrapType
                        )
                    }

                    if (method != null) {
                        MethodFqn(method)
                    } else {
                        null
                    }
                }
            }
        } ?: return


        // Java calls are qualified by the mapper class's full name. Other languages take the
        // source type's canonical text, which `createNewExpressionBuilder` reduces to a
        // decapitalized simple name.
        val owner = if (psiElement.language == JavaLanguage.INSTANCE) {
            mapperMethod.classFqn.externalFullName
        } else {
            sourceType.canonicalText!!
        }
        val expressionBuilder = createNewExpressionBuilder(owner, mapperMethod, uExpression)

        val newExpression = expressionBuilder.buildPsiElement(context.project, psiElement)

        val inserted = psiElement.replace(newExpression)

        // Shortening runs after replacement, so that fully qualified names inside the new
        // expression become imports.
        TemplateHelper.getInstance(inserted)?.shortenReferences(inserted)

        context.editor.caretModel.moveToOffset(getCaretPositionAfterInsertion(inserted))
    }

    private fun createNewExpressionBuilder(
        owner: String,
        mapperMethod: MethodFqn,
        uExpression: UQualifiedReferenceExpression
    ): ExpressionBuilder {

        val expression = uExpression.sourcePsi!!

        val builderFactory = PsiBuilderFactory.getInstance(expression)!!

        // A wrapped mapping is built as a single-argument lambda, so combining a wrap type with
        // several argument slots is rejected.
        if (mapperModel.wrapType != null && argsCount > 1) {
            throw IllegalStateException()
        }

        val isJava = uExpression.lang == JavaLanguage.INSTANCE
        val methodName = mapperMethod.methodName
        val wrapType = mapperModel.wrapType
            .takeIf { !mapperModel.isCollectionMapping }  // collection mappings are not wrapped here
        // For unwrapped non-Java calls, the mapper method is statically imported into the
        // containing class when one exists. The owner is then written as a decapitalized simple
        // name, for example `com.x.UserMapper` becomes `userMapper`.
        val methodOwner = when {
            wrapType != null -> owner
            isJava -> owner
            else -> {
                expression.getContainingClass()
                    ?.let { TemplateHelper.getInstance(expression)?.importStaticStatement(it, mapperMethod.classFqn.packageName, methodName) }
                StringUtil.decapitalize(Fqn.ofFullName(owner).className)
            }
        }
        val callBuilder = builderFactory.createMethodCallExpressionBuilder().methodOwner(methodOwner).methodName(methodName)
        // Without a receiver, the call is returned with no arguments.
        val expressionPsi = uExpression.receiver.sourcePsi ?: return callBuilder


        // An ITERABLE receiver is turned into a stream with `StreamSupport.stream(x.spliterator(),
        // false)` and collected as a LIST. Other wrap types keep the receiver and set `addStream`,
        // leaving the builder to open the stream. Either way the mapper call becomes the map
        // lambda.
        if (wrapType != null) {
            val isIterable = wrapType == ExpressionCompletionProvider.WrapType.ITERABLE
            val dto = if (isIterable) {
                builderFactory.createReferenceExpressionBuilder("java.util.stream.StreamSupport.stream(${expressionPsi.text}.spliterator(), false)")
            } else {
                builderFactory.createExistingExpressionBuilder(expressionPsi)
            }
            val targetWrapType = if (isIterable) ExpressionCompletionProvider.WrapType.LIST else wrapType
            return builderFactory.createMapExpressionBuilder()
                .sourceExpression(dto)
                .mapExpression(builderFactory.createLambdaExpressionBuilder().expression(callBuilder))
                .targetWrapType(targetWrapType).apply {
                    addStream = !isIterable
                }
        } else if (isJava) {
            // For example, `argsCount` 3 with `argPosition` 1 yields `(_, receiver, _)`, where the
            // other two slots are left empty. Non-Java unwrapped calls get no arguments here.
            for (i in 0 until argsCount) {
                if (argPosition == i) {
                    callBuilder.argument(builderFactory.createExistingExpressionBuilder(expressionPsi))
                } else {
                    callBuilder.emptyArgument()
                }
            }
        }
        return callBuilder
    }

    /**
     * Falls back to the end of the inserted element when the index is negative, no call is found,
     * or the index is out of range. For example, index 2 on a two-argument call puts the caret at
     * the end.
     */
    private fun getCaretPositionAfterInsertion(insertedElement: PsiElement): Int {
        val defaultCaretPosition = insertedElement.endOffset
        if (cursorPositionArgument < 0) {
            return defaultCaretPosition
        }

        val uCall = insertedElement.toUElement()?.getUCallExpression() ?: return defaultCaretPosition
        if (uCall.valueArgumentCount <= cursorPositionArgument) {
            return defaultCaretPosition
        }

        return uCall.valueArguments[cursorPositionArgument].sourcePsi?.endOffset ?: defaultCaretPosition
    }
}
