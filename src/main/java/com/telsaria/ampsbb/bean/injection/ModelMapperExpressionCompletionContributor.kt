/*
 * Offers ModelMapper conversions in code completion when the completed expression is an instance
 * of a domain entity or of one of its DTOs. processClassInstance first checks that smart
 * completion is not disabled and that the module uses ModelMapper. It then adds one
 * MapViaModelMapperLookupElement per DTO of an entity, or a single element for the entity behind a
 * DTO. Each element reuses ExistBeanMethodLookupElement with the ModelMapper bean and its "map"
 * method, and records an analytics event on insert. Its expression builder produces a map call on
 * the receiver, or, when a wrap type is given, a per-element map inside a lambda.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoService
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider.WrapType
import com.telsaria.ampjpb.config.IocStateComponent.SmartCompletionAvailability
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.util.module
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UQualifiedReferenceExpression

class ModelMapperExpressionCompletionContributor : ExpressionCompletionContributorEP {

    /**
     * Class references get no ModelMapper suggestions; only instances reach the mapping logic
     * below.
     */
    override fun processClassReference(
        psiClass: PsiClass,
        result: CompletionResultSet,
        smartCompletionAvailability: SmartCompletionAvailability,
        parameters: CompletionParameters
    ) {
    }

    override fun processClassInstance(
        referencedClass: PsiClass,
        wrapType: WrapType?,
        result: CompletionResultSet,
        smartCompletionAvailability: SmartCompletionAvailability,
        parameters: CompletionParameters
    ) {

        val project = referencedClass.project

        // Only DISABLE stops here; every other availability value goes on to the ModelMapper
        // checks.
        if (smartCompletionAvailability == SmartCompletionAvailability.DISABLE)
            return

        // The module of the caret position is passed, so the check follows the module being edited
        // and not only the project.
        if (!ModelMapperUtil.isModelMapperProject(project, module = parameters.position.module)) {
            return
        }

        val entityDtoService = EntityDtoService.getInstance(project)

        if (PojoBeanUtils.isDomainEntity(referencedClass)) {
            // The not-null assertion throws for an entity class without a qualified name, such as
            // an anonymous or local class.
            val dtoClasses = entityDtoService.getDtosForEntity(referencedClass.qualifiedName!!)
            if (dtoClasses.isNotEmpty()) {
                // The ModelMapper class is looked up only when there is something to offer; if it
                // cannot be resolved, no item is added at all.
                val modelMapperClass = ModelMapperUtil.getModelMapperPsiClass(project)
                    ?: return

                // An entity with two DTOs, for example, yields two items, one per DTO as the
                // mapping target.
                for (dtoClass in dtoClasses) {
                    result.addElement(MapViaModelMapperLookupElement(dtoClass, modelMapperClass, wrapType))
                }
            }
        } else {
            // Any class that is not an entity is treated as a possible DTO; if an owning entity is
            // found, it becomes the single mapping target.
            val entityClass = entityDtoService.findEntityByDtoClass(referencedClass)
            if (entityClass != null) {
                val modelMapperClass = ModelMapperUtil.getModelMapperPsiClass(project)
                    ?: return

                result.addElement(MapViaModelMapperLookupElement(entityClass, modelMapperClass, wrapType))
            }
        }
    }

    /**
     * The item inserts a ModelMapper "map" call that converts the receiver into targetClass. The
     * method is the first one named "map" declared on the ModelMapper class itself, because base
     * classes are not searched; first() throws if there is none. wrapType marks a receiver that is
     * a collection or iterable to be mapped element by element.
     */
    class MapViaModelMapperLookupElement(
        private val targetClass: PsiClass,
        modelMapperPsiClass: PsiClass,
        private val wrapType: WrapType? = null
    ) : ExistBeanMethodLookupElement(
        beanClass = modelMapperPsiClass,
        repositoryMethod = modelMapperPsiClass.findMethodsByName("map", false).first()
    ) {

        override fun handleInsert(context: InsertionContext) {
            // The event is recorded before the inherited insertion runs, so it is logged even if
            // that insertion fails.
            Event.registerCodeCompletion(
                CompletionId("map_to"),
                context,
                "mapper" to "ModelMapper"
            )
            super.handleInsert(context)
        }

        override fun renderElement(presentation: LookupElementPresentation) {
            super.renderElement(presentation)
            presentation.icon = JpaIcons.INSIGHT_NAVIGATE
            // For a target class named OrderDto, the popup shows "mapToOrderDto".
            presentation.itemText = "mapTo${targetClass.name}"
            presentation.typeText = "from ModelMapper"
        }

        override fun getAllLookupStrings(): MutableSet<String> {
            return super.getAllLookupStrings().toMutableSet().also {
                // Adding the displayed name lets typing "mapTo…" match this item as well as the
                // strings inherited from the base element.
                it.add("mapTo${targetClass.name}")
            }
        }

        override fun createNewExpressionBuilder(
            beanVarName: String,
            uExpression: UQualifiedReferenceExpression
        ): ExpressionBuilder {

            // Both assertions throw when the expression has no source PSI or no builder factory
            // exists for its language.
            val contextElement: PsiElement = uExpression.sourcePsi!!
            val factory = PsiBuilderFactory.getInstance(contextElement)!!

            // The value returned from run is either the bare call, the call with its two
            // arguments, or a map expression wrapping the call, depending on the receiver and the
            // wrap type.
            return factory.createMethodCallExpressionBuilder()
                .methodOwner(beanVarName)
                .methodName(psiMethod.name)
                .run {
                    // The receiver is the expression before the dot, which is the object being
                    // converted.
                    val psiExpression = uExpression.receiver.sourcePsi

                    val targetClass =
                        factory.createClassExpressionBuilder(targetClass.qualifiedName!!)

                    // Without receiver source, the call keeps only its owner and method name and
                    // gets no arguments.
                    if (psiExpression == null) {
                        return this
                    }

                    // The property is copied to a local so that the null check below smart-casts
                    // it.
                    val wrapType = wrapType
                    if (wrapType == null) {
                        // Plain case: the receiver and the target class become the two arguments
                        // of the map call.
                        argument(factory.createExistingExpressionBuilder(psiExpression))
                        argument(targetClass)
                    } else {
                        // an Iterable is streamed through StreamSupport and collected into a List
                        val createList = wrapType == WrapType.ITERABLE
                        // An Iterable is turned into a stream from its source text, while other
                        // wrap types reuse the receiver expression as it is.
                        val psiBuilder =
                            if (wrapType == WrapType.ITERABLE) {
                                factory.createReferenceExpressionBuilder(
                                    "java.util.stream.StreamSupport.stream(${psiExpression.text}.spliterator(), false)"
                                )
                            } else {
                                factory.createExistingExpressionBuilder(psiExpression)
                            }

                        // Results from an ITERABLE are gathered into a LIST; every other wrap type
                        // is kept for the result.
                        val targetWrapType = if (wrapType == WrapType.ITERABLE) WrapType.LIST else wrapType

                        factory.createMapExpressionBuilder()
                            .sourceExpression(psiBuilder)
                            .mapExpression(
                                factory.createLambdaExpressionBuilder()
                                    .argument("element")
                                    .expression(
                                        argument(factory.createReferenceExpressionBuilder("element"))
                                            .argument(targetClass)
                                    )
                            ).targetWrapType(targetWrapType)
                            .also {
                                // For ITERABLE, the source text already produces a stream, so
                                // addStream is switched off; for other wrap types it is on.
                                it.addStream = !createList
                            }
                    }
                }
        }
    }
}
