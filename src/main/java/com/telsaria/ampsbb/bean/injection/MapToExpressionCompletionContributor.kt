/*
 * Offers existing MapStruct mapper calls as completion items on an instance expression, so a value
 * of some class gets suggestions such as "mapToOrderDto" or "updateFromOrderDto".
 * processClassInstance scans the mappers in the caret's resolve scope and keeps accessible mapping
 * methods. resolveMapStructMethod matches one of their parameters against the referenced class,
 * optionally unwrapping a collection wrapper, and createLookupElement names the item.
 * MapStructMethodLookupElement rewrites the qualified expression into a mapper call, either
 * passing the receiver in an argument slot chosen by MapStructMethodArgsParameters or mapping each
 * element of a wrapped receiver. When smart completion allows creation, a
 * NewMappingMethodLookupItem may be added as well.
 */
package com.telsaria.ampsbb.bean.injection

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.entity.EntityDtoSearcherEP
import com.telsaria.ampjpb.action.creation.entity.MapstructDtoSearcher
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructSearch
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.modelmapper.ModelMapperUtil
import com.telsaria.ampjpb.completion.ExpressionCompletionContributorEP
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.IocStateComponent
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.psibuilder.PsiBuilderFactory
import com.telsaria.ampjpb.psibuilder.common.EmptyExpressionBuilder
import com.telsaria.ampjpb.psibuilder.interfaces.ExpressionBuilder
import com.telsaria.ampjpb.util.hasOneOfAnnotations
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameter
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiWildcardType
import com.intellij.psi.util.PsiFormatUtil
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.TypeConversionUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.uast.UQualifiedReferenceExpression
import org.jetbrains.uast.getUCallExpression
import org.jetbrains.uast.toUElement

/**
 * Only the instance path produces items; class references contribute nothing.
 */
class MapToExpressionCompletionContributor : ExpressionCompletionContributorEP {

    override fun processClassReference(
        psiClass: PsiClass,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters,
    ) {
        // not supported
    }

    /**
     * Items go into the result in mapper order, so every mapper's matching methods are listed
     * before the optional creation item at the end.
     */
    override fun processClassInstance(
        referencedClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
        result: CompletionResultSet,
        smartCompletionAvailability: IocStateComponent.SmartCompletionAvailability,
        parameters: CompletionParameters,
    ) {
        val project = referencedClass.project
        val module = parameters.position.module()
        val hasMapstruct = MapStructUtil.isMapStructProject(project, module)
        // A ModelMapper-only project passes this check but skips the mapper scan, so it can only
        // receive the creation item below.
        if (!(hasMapstruct || ModelMapperUtil.isModelMapperProject(project, module))) {
            return
        }

        // Set once any existing mapper method yields a lookup element; it suppresses the
        // DTO-to-entity creation item below.
        var hasMapStructMethod = false

        if (hasMapstruct) {
            val mapStructSearch = MapStructSearch.getInstance(project)
            val mapStructs = mapStructSearch.findMapStructMappers(parameters.position.resolveScope)

            // Accessibility of each mapper method is judged from the file being edited, not from
            // the mapper.
            val curFile = parameters.position.containingFile

            // sortedByDescending on a Boolean puts true first, so when two methods share the
            // distinctBy key (simple return class name plus parameter canonical types) the as-is
            // method is the one kept. Deduplication runs separately inside each mapper.
            mapStructs
                .flatMap { mapStructClass ->
                    mapStructClass.allMethods
                        .asSequence()
                        .filter { method ->
                            // only accessible methods
                            PsiUtil.isAccessible(method, curFile, method.containingClass)
                        }
                        .filter { method ->
                            // skip @BeforeMapping, @AfterMapping and @ObjectFactory methods
                            hasSource(method) && isMappingMethod(method)
                        }
                        .mapNotNull { method ->
                            resolveMapStructMethod(mapStructClass, method, referencedClass, wrapType)
                        }
                        .sortedByDescending { it.isMappingAsIs }
                        .distinctBy {
                            "${it.returnClassName}," + it.psiMethod.parameterList.parameters.joinToString { param -> param.type.canonicalText }
                        }
                        .mapNotNull {
                            // Methods for which createLookupElement returns null are dropped here
                            // and do not set hasMapStructMethod.
                            createLookupElement(referencedClass, wrapType, mapStructClass, it)
                        }.onEach { hasMapStructMethod = true }
                }
                .forEach { result.addElement(it) }
        }

        // Domain entities always get the creation item; other classes get one only when no
        // existing mapper method was offered and an entity can be found for them.
        if (smartCompletionAvailability == IocStateComponent.SmartCompletionAvailability.ENABLE_CREATION) {
            if (PojoBeanUtils.isDomainEntity(referencedClass)) {
                result.addElement(NewMappingMethodLookupItem(referencedClass, null, wrapType))
            } else if (!hasMapStructMethod) {
                createNewMapStructMethodToDtoClass(referencedClass, wrapType)
                    ?.let {
                        result.addElement(it)
                    }
            }
        }
    }

    /**
     * False for MapStruct lifecycle and factory methods, which are not mapping calls.
     */
    private fun isMappingMethod(method: PsiMethod): Boolean {
        return !method
            .hasOneOfAnnotations("org.mapstruct.BeforeMapping", "org.mapstruct.AfterMapping", "org.mapstruct.ObjectFactory")
    }

    private fun hasSource(method: PsiMethod): Boolean {
        return method.parameterList.parameters.any { !it.hasAnnotation("org.mapstruct.MappingTarget") && !it.hasAnnotation("org.mapstruct.Context") }
    }

    private fun getTargetParameter(method: PsiMethod): PsiParameter? {
        return method.parameterList.parameters.find { it.hasAnnotation("org.mapstruct.MappingTarget") }
    }

    private fun getSourceParameters(method: PsiMethod): List<PsiParameter> {
        return method.parameterList.parameters
            .filter { !it.hasAnnotation("org.mapstruct.MappingTarget") && !it.hasAnnotation("org.mapstruct.Context") }
    }

    private fun hasTargetParameter(method: PsiMethod): Boolean = getTargetParameter(method) != null


    private fun createLookupElement(
        referencedClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
        mapStructClass: PsiClass,
        mapMethod: MapStructMethod,
    ): MapStructMethodLookupElement? {

        val mapMethodPresentationName = kotlin.run {
            if (mapMethod.partialUpdate) {
                // not supported wrap type
                if (!mapMethod.isMappingAsIs) {
                    // A partial update that would need element-wise mapping over a wrapper gets no
                    // item.
                    if (wrapType != null) {
                        return@run null
                    }
                }

                val parameterType = getTargetParameter(mapMethod.psiMethod)?.type

                // True when the referenced object is the @MappingTarget or a subtype of it, i.e.
                // the item updates it from the source argument.
                val fromDto = parameterType == referencedClass.toPsiType() ||
                        (parameterType as? PsiClassType)?.resolve()
                            ?.let { referencedClass.isInheritor(it, true) } == true
                if (fromDto) {
                    // Non-null because resolveMapStructMethod already returned null for methods
                    // without a containing class.
                    val methodContainingClass = mapMethod.psiMethod.containingClass!!

                    // A source parameter that is not a class type (such as a primitive) gives no
                    // item.
                    var sourceType = (getSourceParameters(mapMethod.psiMethod).firstOrNull()?.type
                        as? PsiClassType) ?: return@run null

                    // substitute generic types, only for methods declared in a base class
                    if (methodContainingClass.typeParameters.isNotEmpty()
                        && methodContainingClass != mapStructClass
                    ) {
                        val substitutor = createTypeSubstitutor(
                            mapStructClass.project,
                            methodContainingClass,
                            mapStructClass
                        )
                        sourceType = (substitutor.substitute(sourceType)
                            as? PsiClassType) ?: return@run null
                    }

                    // A generic source such as List<OrderDto> is named after its first type
                    // argument, still giving "updateFromOrderDto"; a non-class argument drops the
                    // item.
                    val dtoClass = if (sourceType.parameterCount > 0) {
                        (sourceType.parameters[0] as? PsiClassType) ?: return@run null
                    } else {
                        sourceType
                    }

                    "updateFrom" + dtoClass.rawType().presentableText
                } else {
                    "update" + (mapMethod.returnClassName ?: mapMethod.targetClassName)
                }
            } else {
                "mapTo" + (mapMethod.returnClassName ?: mapMethod.targetClassName)
            }
        } ?: return null

        // For partial updates the receiver's slot is searched by the matched parameter class,
        // which may be a supertype of the referenced class; otherwise by the referenced class
        // itself.
        val mapMethodArgsParameters = MapStructMethodArgsParameters.fromMethod(
            mapMethod.psiMethod,
            if (mapMethod.partialUpdate) mapMethod.source else referencedClass
        )

        // Partial-update items never carry a wrap type.
        return if (mapMethod.partialUpdate) {
            MapStructMethodLookupElement(
                mapStructClass,
                mapMethod.psiMethod,
                mapMethodPresentationName,
                null,
                mapMethodArgsParameters
            )
        } else {
            // An as-is method accepts the whole wrapper, so its wrap type is dropped; other
            // methods keep it and are applied per element.
            MapStructMethodLookupElement(
                mapStructClass,
                mapMethod.psiMethod,
                mapMethodPresentationName,
                if (mapMethod.isMappingAsIs) null else wrapType,
                mapMethodArgsParameters
            )
        }
    }


    /**
     * Returns a descriptor for the first parameter, in declaration order, that accepts the
     * referenced class or its wrapped element type, or null when none does.
     */
    private fun resolveMapStructMethod(
        mapStructClass: PsiClass,
        mapStructMethod: PsiMethod,
        referencedClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
    ): MapStructMethod? {
        val memberContainingClass = mapStructMethod.containingClass ?: return null

        //skip method inherited from object
        if (memberContainingClass.qualifiedName == Object::class.java.name) {
            return null
        }

        // Only methods inherited from a generic base, not declared in the mapper itself, need
        // their type variables replaced by the mapper's actual type arguments.
        val needSubstituteGenericType = memberContainingClass.typeParameters.isNotEmpty()
                && memberContainingClass != mapStructClass
        for (parameter in mapStructMethod.parameterList.parameters) {
            // Parameters whose type is not a class type, such as primitives or arrays, are never
            // matched.
            var parameterType = parameter.type as? PsiClassType ?: continue

            if (needSubstituteGenericType) {
                val substitutor =
                    createTypeSubstitutor(mapStructMethod.project, memberContainingClass, mapStructClass)
                parameterType = (substitutor.substitute(parameterType) as? PsiClassType) ?: continue
            }
            // Becomes true when the parameter is the wrapper itself, letting the receiver be
            // passed whole instead of mapped element by element.
            var isMappingAsIs = false

            //one generic parameter means some wrapper and needs special handling
            if (parameterType.parameters.size == 1 && wrapType != null) {
                // With a wrap type, a single-type-argument parameter must be exactly that wrapper,
                // compared by raw fully qualified name; e.g. completing on a java.util.List
                // accepts List<Order> but skips Set<Order>.
                val parameterRawType = parameterType.rawType()
                if (!(parameterRawType.equalsToText(wrapType.fqn))) {
                    continue
                }

                val param = parameterType.parameters[0]

                // A wildcard such as ? extends Order is matched by its bound; an unbounded
                // wildcard has no class bound and the parameter is skipped.
                parameterType = (
                        (if (param is PsiWildcardType) {
                            param.bound
                        } else {
                            param
                        }) as? PsiClassType
                        ) ?: continue
                isMappingAsIs = true
            }

            // The labelled do/while(false) lets a failed resolve break to the next parameter
            // instead of returning.
            validateAsIs@ do {

                val parameterTypeClass = parameterType.resolve() ?: break@validateAsIs
                val returnType = mapStructMethod.returnType

                // Matches the referenced class or any of its supertypes, so a parameter declared
                // as a superclass or interface of it also qualifies.
                if (parameterTypeClass == referencedClass || referencedClass.isInheritor(parameterTypeClass, true)) {
                    // Only constructors have a null return type, so they are never offered.
                    if (returnType != null) {
                        //Substitute generics to actual class arguments. As example when MapStruct mapper parameterized by another class:
                        //
                        //class SearchEntity
                        //class SearchDto
                        //
                        //abstract class SearchMapper<E, D> {
                        //  abstract fun mapToDto(entity: E): D
                        //}
                        //
                        //interface SearchNotParameterisedMapper : SearchMapper<SearchEntity, SearchDto>
                        //
                        //so we will always generate SearchDto mapping call
                        val processedReturnPsiType =
                            if (needSubstituteGenericType) {
                                val substitutor = createTypeSubstitutor(
                                    mapStructMethod.project,
                                    memberContainingClass,
                                    mapStructClass
                                )
                                substitutor.substitute(returnType)
                            } else {
                                returnType
                            }.let { returnPsiType ->
                                if (returnPsiType is PsiClassType && returnPsiType.parameters.size == 1) {
                                    (returnPsiType.parameters[0] as? PsiClassType) ?: returnPsiType
                                } else {
                                    returnPsiType
                                }
                            }

                        // Simple class name of the unwrapped return type; void or primitive
                        // returns give null, making callers fall back to the target class name.
                        val returnClassName = (processedReturnPsiType as? PsiClassType)?.className
                        val className = (getTargetParameter(mapStructMethod)?.type as? PsiClassType)?.className ?: ""
                        return MapStructMethod(
                            mapStructMethod,
                            returnClassName,
                            className,
                            parameterTypeClass,
                            isMappingAsIs,
                            hasTargetParameter(mapStructMethod)
                        )
                    }
                }

            } while (false)
        }
        // No parameter accepts the referenced class or its wrapped element.
        return null
    }

    /**
     * Maps the base class's type parameters to the arguments the mapper supplies; in the
     * SearchMapper example above, E becomes SearchEntity and D becomes SearchDto.
     */
    private fun createTypeSubstitutor(
        project: Project,
        memberContainingClass: PsiClass,
        mapStructClass: PsiClass
    ): PsiSubstitutor {
        // The base class's own type, with its type parameters as arguments, provides the starting
        // substitutor that getSuperClassSubstitutor then resolves against the mapper's inheritance
        // path.
        val classType = PsiElementFactory.getInstance(project).createType(memberContainingClass)
        val baseClassSubstitutor = classType.resolveGenerics().substitutor
        return TypeConversionUtil.getSuperClassSubstitutor(
            memberContainingClass,
            mapStructClass,
            baseClassSubstitutor
        )

    }


    /**
     * Asks the registered searchers, except the MapStruct-based one, for the entity belonging to
     * this DTO; the first non-null answer in registration order wins and stops the search. Returns
     * null when none finds one, so no creation item is added.
     */
    private fun createNewMapStructMethodToDtoClass(
        dtoClass: PsiClass,
        wrapType: ExpressionCompletionProvider.WrapType?,
    ): LookupElement? {
        val project: Project = dtoClass.project
        val searchScope = dtoClass.resolveScope
        val entityGeneratorSearchers: List<EntityDtoSearcherEP> = EntityDtoSearcherEP.getAll(project)

        val entityPsiClass: PsiClass? = entityGeneratorSearchers
            .asSequence()
            .filterNot { strategy -> strategy is MapstructDtoSearcher }
            .mapNotNull { searcher ->
                searcher.findEntityByDtoClass(dtoClass, searchScope)
            }
            .firstOrNull()

        if (entityPsiClass == null) return null

        return NewMappingMethodLookupItem(entityPsiClass, dtoClass, wrapType)
    }

    private class MapStructMethod(
        val psiMethod: PsiMethod,
        val returnClassName: String?,
        val targetClassName: String,
        val source: PsiClass,
        val isMappingAsIs: Boolean,
        val partialUpdate: Boolean,
    )

    /**
     * argPosition is the parameter index that receives the receiver (-1 if none), argsCount the
     * method's parameter count, and cursorPositionArgument the argument index where the caret is
     * placed, -1 meaning the end of the inserted expression.
     */
    class MapStructMethodArgsParameters private constructor(
        val argPosition: Int,
        val argsCount: Int,
        val cursorPositionArgument: Int,
    ) {
        companion object {
            /**
             * No arguments and the caret at the end.
             */
            fun empty() = MapStructMethodArgsParameters(0, 0, -1)

            fun fromMethod(mapMethod: PsiMethod, referencedClass: PsiClass): MapStructMethodArgsParameters {
                val referencedClassFqn = referencedClass.qualifiedName
                val parameters = mapMethod.parameterList.parameters
                // Compared by canonical text, so a generic parameter such as List<Order> never
                // equals the class name and gives -1.
                val argPosition = parameters.indexOfFirst { it.type.canonicalText == referencedClassFqn }
                val argsCount = parameters.size
                // Example: update(OrderDto dto, @MappingTarget Order order) searched with Order
                // gives argPosition 1, so the caret goes to argument 0; toDto(Order o) gives 0
                // with one argument, so the caret goes to the end; map(Order o, Locale l) gives 0
                // with two, so argument 1.
                val cursorPositionArgument = when {
                    argPosition != 0 -> 0
                    argsCount > 1 -> 1
                    else -> -1
                }

                return MapStructMethodArgsParameters(
                    argPosition,
                    argsCount,
                    cursorPositionArgument
                )
            }
        }
    }


    /**
     * Completion item for calling an existing mapper method; it renders the method under its
     * "mapTo"/"update" name and builds the call expression from the qualified expression being
     * completed.
     */
    class MapStructMethodLookupElement(
        mapStructClass: PsiClass,
        mapMethod: PsiMethod,
        private val presentationName: String,
        private val wrapType: ExpressionCompletionProvider.WrapType?,
        private val mapStructMethodArgsParameters: MapStructMethodArgsParameters
    ) : ExistBeanMethodLookupElement(mapStructClass, mapMethod) {

        /**
         * Lazy because it is only needed when the item is rendered; formats the parameter list
         * with types and names.
         */
        private val tailTextValue: String by lazy {
            PsiFormatUtil.formatMethod(
                psiMethod,
                PsiSubstitutor.EMPTY,
                PsiFormatUtil.SHOW_PARAMETERS,
                PsiFormatUtil.SHOW_NAME or PsiFormatUtil.SHOW_TYPE
            )
        }

        /**
         * The analytics event is recorded before the base insertion runs, flagged as not a new
         * mapping.
         */
        override fun handleInsert(context: InsertionContext) {
            Utils.registerMapToCompletionEvent(context, false)
            super.handleInsert(context)
        }

        override val tailText: String get() {
            return tailTextValue
        }

        override fun renderElement(presentation: LookupElementPresentation) {
            super.renderElement(presentation)

            presentation.icon = JpaIcons.INSIGHT_NAVIGATE
            presentation.itemText = presentationName
        }

        /**
         * Adds the presentation name to the base lookup strings so typing "mapTo..." or
         * "update..." also matches the item.
         */
        override fun getAllLookupStrings(): Set<String> {
            val set = super.getAllLookupStrings().toMutableSet()
            set.add(presentationName)
            return set
        }

        override fun createNewExpressionBuilder(beanVarName: String, uExpression: UQualifiedReferenceExpression): ExpressionBuilder {
            val intercalateContext = uExpression.sourcePsi!!

            val builderFactory = PsiBuilderFactory.getInstance(intercalateContext)!!

            val mapstructCallBuilder = builderFactory.createMethodCallExpressionBuilder()
                .methodOwner(beanVarName)
                .methodName(psiMethod.name)

            val isIterable = wrapType == ExpressionCompletionProvider.WrapType.ITERABLE
            // An Iterable receiver is turned into a sequential stream over its spliterator, since
            // Iterable has no stream method; other receivers are reused unchanged.
            val collectionExpressionBuilder = uExpression.receiver.sourcePsi
                ?.let { collectionExpression ->
                    if (isIterable) {
                        builderFactory.createReferenceExpressionBuilder(
                            "java.util.stream.StreamSupport.stream(${collectionExpression.text}.spliterator(), false)"
                        )
                    } else
                        builderFactory.createExistingExpressionBuilder(collectionExpression)
                }

            // Without receiver source PSI, the call is built with no arguments.
            if (collectionExpressionBuilder == null) {
                return mapstructCallBuilder
            }

            // With a wrap type, the receiver is mapped element by element through a lambda whose
            // body is the mapper call.
            return if (wrapType != null) {
                // an Iterable receiver is mapped into a List
                val targetWrapType = if (isIterable) {
                    ExpressionCompletionProvider.WrapType.LIST
                } else {
                    wrapType
                }

                builderFactory.createMapExpressionBuilder()
                    .sourceExpression(collectionExpressionBuilder)
                    .mapExpression(
                        builderFactory.createLambdaExpressionBuilder()
                            .expression(mapstructCallBuilder))
                    .targetWrapType(targetWrapType)
                    .also {
                        //receiver already has stream
                        if (isIterable) {
                            it.addStream = false
                        }
                    }
            } else {
                // Fills every parameter slot, putting the receiver at argPosition and empty
                // placeholders elsewhere; with argPosition -1 all slots stay empty.
                for (i in 0 until mapStructMethodArgsParameters.argsCount) {
                    mapstructCallBuilder.argument(
                        if (mapStructMethodArgsParameters.argPosition == i
                        ) {
                            collectionExpressionBuilder
                        } else {
                            EmptyExpressionBuilder()
                        }
                    )
                }

                mapstructCallBuilder
            }
        }

        /**
         * Places the caret at the end of the argument chosen by cursorPositionArgument, falling
         * back to the end of the inserted expression when that index is -1, the insertion is not a
         * call, or the call has too few arguments.
         */
        override fun getCaretPositionAfterInsertion(insertedElement: PsiElement): Int {
            val endOffset = insertedElement.endOffset
            val cursorPositionArgument = mapStructMethodArgsParameters.cursorPositionArgument

            if (cursorPositionArgument < 0) return endOffset

            val uExpression = insertedElement.toUElement()?.getUCallExpression()

            if (uExpression == null) {
                return endOffset
            }

            if (uExpression.valueArgumentCount <= cursorPositionArgument) {
                return endOffset
            }
            // For any argument after the first, the offset is moved one character past that
            // argument's end.
            return uExpression.valueArguments[cursorPositionArgument].sourcePsi?.endOffset
                ?.plus(if (cursorPositionArgument > 0) 1 else 0)
                ?: endOffset
        }

    }

    /**
     * Records completion analytics for the map-to completion.
     */
    object Utils {
        fun registerMapToCompletionEvent(context: InsertionContext, isNewMapping: Boolean) {
            // No events are sent while running unit tests.
            if (ApplicationManager.getApplication().isUnitTestMode) return

            Event.registerCodeCompletion(
                CompletionId("map_to"), context,
                "is_new_mapping" to isNewMapping,
                "mapper" to "MapStruct"
            )
        }
    }
}
