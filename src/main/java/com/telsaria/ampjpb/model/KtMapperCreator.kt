/*
 * Generates and edits Kotlin MapStruct mapper source through the IntelliJ PSI. It creates the
 * mapper file from a file template, then adds the @Mapper annotation, a supertype, the `uses`
 * list, mapping and update functions with @Mapping annotations, after-mapping link functions and
 * helper functions for aggregate references and flattened attributes. Each entry point takes a
 * Java-facing PsiClass and unwraps it to the Kotlin class behind its KtLightClass. New
 * declarations are written as text, parsed with KtPsiFactory, inserted into the class body and
 * then have their qualified references shortened. Some methods queue declarations in a shared list
 * instead, and postProcessClass inserts and clears that list, so it has to run after them.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampjpb.action.creation.mapping.MapStructComponentModel
import com.telsaria.ampjpb.action.creation.mapping.MapperCreator
import com.telsaria.ampjpb.action.creation.mapping.MapperDefaultMethod
import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import com.telsaria.ampjpb.action.creation.mapping.isNullable
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.NullPropertyMappingStrategy
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.kotlin.addOrReplaceArgument
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.findAnnotation
import com.telsaria.ampjpb.backend.kotlin.findArgument
import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.hasAnnotation
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.re.ReverseEngineeringHelper
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.KtCollectionType
import com.telsaria.ampjpb.util.getContainingClass
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.asClassFqName
import com.telsaria.ampjpb.util.findGetter
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.isNullableField
import com.telsaria.ampjpb.util.originElement
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.type
import com.telsaria.ampjpb.util.uniqueMethodName
import com.telsaria.ampjpb.util.unwrap
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaDirectoryService
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.classes.KtLightClassForFacade
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.psi.KtAnnotated
import org.jetbrains.kotlin.psi.KtCallElement
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassLiteralExpression
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtFunction
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtObjectDeclaration
import org.jetbrains.kotlin.psi.KtPrimaryConstructor
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSecondaryConstructor
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.psiUtil.quoteIfNeeded
import org.jetbrains.kotlin.resolve.annotations.JVM_STATIC_ANNOTATION_FQ_NAME
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

/**
 * Kotlin implementation of MapperCreator. mapperModel, dtoModel, project and helpers such as
 * createParameterName and createMethodName come from the base class; this class only shapes Kotlin
 * text and places it in the Kotlin PSI tree.
 */
class KtMapperCreator(project: Project) : MapperCreator(project) {

    /**
     * Shared factory that parses Kotlin snippets into detached PSI elements. A few methods build
     * their own KtPsiFactory instead, with the same project.
     */
    private val elementFactory = KtPsiFactory(project)
    /**
     * Declarations built by the ...ToPostProcess methods,
     * addAggregateReferenceMapperWithContextToPostProcess and createToDtoFlatExpressionMethod wait
     * here. postProcessClass inserts them in list order and then clears the list. Anything queued
     * after that call waits for the next postProcessClass on this instance.
     */
    private val declarationToAddOnPostProcess = mutableListOf<KtDeclaration>()

    /**
     * The annotation model from MapStructUtil is rendered to Kotlin text, parsed as an annotation
     * entry and added to the Kotlin class. If the light class has no KtClassOrObject origin, the
     * method returns without changing anything.
     */
    override fun addMapperAnnotation(mapperClass: PsiClass) {
        assert(mapperClass is KtLightClass)
        val annotationModel = MapStructUtil.getMapperAnnotationModel(mapperClass.project, mapperModel)
        val mapperAnnotation = elementFactory.createAnnotationEntry(KotlinAnnotationRenderer().render(annotationModel))
        val ktMapperClass = (mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        ktMapperClass.addAnnotationEntry(mapperAnnotation).shortenReferences()

        // Create companion object with mapper instance
        if (mapperModel.mapStructComponentModel == MapStructComponentModel.DEFAULT) {
            // Only the DEFAULT component model gets this companion. It exposes a MAPPER instance
            // obtained from Mappers.getMapper, and @JvmStatic also gives Java callers a static
            // getter for it.
            val companionFactoryVal = elementFactory.createCompanionObject(
                """companion object {
                |   @${JVM_STATIC_ANNOTATION_FQ_NAME.asString()}
                |   val MAPPER: ${mapperModel.className} = org.mapstruct.factory.Mappers.getMapper(${mapperModel.className}::class.java)
                |}
            """.trimMargin()
            )
            // This insertion sequence recurs throughout the class: take the body (created if
            // absent), find its closing brace and skip whitespace backward to the last real
            // element, so the new member lands just above the closing brace.
            val body = ktMapperClass.getOrCreateBody()
            // An incomplete body may have no parsed closing brace, so its last child serves as the
            // starting point instead.
            val rBrace = body.rBrace ?: body.lastChild!!
            val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
            // When the element right after the anchor is a parse error, the new member goes before
            // the anchor so it does not follow the broken text. This can happen when the body has
            // no closing brace and ends in an error.
            val element = if (anchor?.nextSibling is PsiErrorElement)
                body.addBefore(companionFactoryVal, anchor)
            else
                body.addAfter(companionFactoryVal, anchor)

            (element as KtObjectDeclaration).shortenReferences()
        }
    }

    /**
     * The class literals in `uses` are resolved with the Kotlin analysis API, and this can run
     * inside a write action on the EDT; both opt-ins permit that.
     */
    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    override fun addUses(mapperClass: PsiClass) {
        // Without a @Mapper annotation there is nowhere to write `uses`, so the method does
        // nothing.
        val annotation = mapperClass.getAnnotation("org.mapstruct.Mapper") ?: return

        // Only annotations whose source is a Kotlin call element can be edited here; Java-origin
        // annotations are left as they are.
        val ktAnnotationCall = annotation.originElement as? KtCallElement ?: return

        // new uses
        var newUsesFqns = mapperModel.uses ?: dtoModel.attributes
            .mapNotNull { MapStructUtil.getMapperFqnForMappingAttribute(project, it) }
            .filter { it != mapperClass.qualifiedName }

        // An explicit mapperModel.uses list is taken as it is. Otherwise each DTO attribute's
        // mapper FQN is collected, and the mapper's own name is filtered out. Because of the elvis
        // precedence, that filter applies only to the derived list. When the result is empty, the
        // existing annotation is not touched.
        if (newUsesFqns.isEmpty()) {
            return
        }

        // exist uses
        val existingUsesValue = ktAnnotationCall.findArgument("uses")?.getArgumentExpression()

        // Only a collection literal `[...]` is merged. When `uses` is absent or written another
        // way, it is replaced by the new list alone.
        if (existingUsesValue is KtCollectionLiteralExpression) {
            // Each class literal is resolved to the FQN of its class. Entries that are not class
            // literals, or that do not resolve, produce null and are not carried into the
            // rewritten list.
            val existingUsesFqns = existingUsesValue.innerExpressions.mapNotNull {
                (it as? KtClassLiteralExpression)?.let { expression ->
                    // resolving the class literal may happen inside a write action on the EDT
                    allowAnalysisFromWriteAction {
                        allowAnalysisOnEdt {
                            analyze(expression) {
                                expression.expressionType?.unwrap()?.asClassFqName()
                            }
                        }
                    }
                }
            }.toMutableList()

            // Existing entries keep their order and the new ones are appended without duplicates.
            // For example, existing [A, B] plus new [B, C] gives [A, B, C].
            existingUsesFqns += newUsesFqns.filterNot { it in existingUsesFqns }

            newUsesFqns = existingUsesFqns
        }

        // Produces text such as `[a.BMapper::class, c.DMapper::class]`, with fully qualified names
        // at this stage.
        val newValueText = newUsesFqns.joinToString(separator = ", ", prefix = "[", postfix = "]") { "$it::class" }

        // The `uses` argument is replaced if present and added otherwise. The returned argument is
        // used below to reach the new class literals.
        val newValue = ktAnnotationCall.addOrReplaceArgument("uses", newValueText, KtPsiFactory(project))

        (newValue?.getArgumentExpression() as? KtCollectionLiteralExpression)?.innerExpressions?.forEach {
            // Each class literal is shortened separately so the qualified names become imports
            // plus short names.
            it.shortenReferences()
        }
    }

    /**
     * The supertype is built as text with the DTO first and the entity second. For example,
     * interface x.BaseMapper, DTO a.UserDto and entity a.User give `x.BaseMapper<a.UserDto,
     * a.User>`. The entry is added with these qualified names, and no reference shortening happens
     * here.
     */
    override fun addParent(mapperClass: PsiClass, interfaceFqn: String) {
        val fqnWithWildcards = interfaceFqn + "<" + mapperModel.dtoClassFqn +
                ", " + mapperModel.entityClassFqn + ">"
        val kotlinOrigin= (mapperClass as? KtLightClass)?.kotlinOrigin as? KtClassOrObject ?: return
        kotlinOrigin.addSuperTypeListEntry(
            KtPsiFactory(project).createSuperTypeEntry(fqnWithWildcards)
        )
    }

    override fun addMissingMappings(
        dtoModel: AttributesOwner,
        mapperMethod: PsiMethod
    ): PsiMethod? {
        // This overwrites the shared dtoModel, which later helpers such as
        // getExpressionAnnotationAndFunction and addNoArgsConstructorIfExistFlatDtoType read.
        this.dtoModel = dtoModel

        // Pairs each DTO source with its entity target, descending into nested attributes.
        val sourceToTargetAttrs =
            MapStructUtil.getSourceDtoTargetEntityListRecursively(project, dtoModel.attributes)

        // The inverse is the first non-constructor method whose return type equals mapperMethod's
        // first parameter type and whose first parameter type equals mapperMethod's return type.
        // For example, toDto(e: User): UserDto is the inverse of toEntity(d: UserDto): User.
        val containingClass: PsiClass? = mapperMethod.containingClass

        // inverse method
        val inverseMethod = containingClass?.methods?.firstOrNull { !it.isConstructor &&
            it.returnType == mapperMethod.parameterList.parameters.firstOrNull()?.type &&
            it.parameterList.parameters.firstOrNull()?.type == mapperMethod.returnType
        }

        // direct method
        if (!mapperMethod.hasAnnotation("org.mapstruct.InheritInverseConfiguration")) {
            // mapperMethod must be a Kotlin light element, or this cast throws. A light method
            // without a named-function origin ends the call with null.
            val ktFunction =
                (mapperMethod as KtLightElement<*, *>).kotlinOrigin as? KtNamedFunction ?: return null

            // The direct method is handled as the entity-to-DTO direction (toDtoMapping is true
            // below), so every source/target pair is swapped.
            val inverseAttrs = sourceToTargetAttrs.map {
                MapStructUtil.MappingInfo(it.target, it.source)
            }

            // An existing @Mappings container receives the new @Mapping entries. Otherwise a fresh
            // annotation is built from scratch.
            if (mapperMethod.hasAnnotation("org.mapstruct.Mappings")) {
                addMappingAnnotationsToExistingMapping(inverseAttrs, ktFunction)
            } else {
                // With isNotFirst false, the inherit-configuration branch cannot apply, so every
                // pair becomes an explicit @Mapping.
                addMappingFunctionAnnotation(inverseAttrs, ktFunction, true, false, false)
            }
        }

        // inverse method
        if (inverseMethod != null && !inverseMethod.hasAnnotation("org.mapstruct.InheritConfiguration")) {
            // The same cast rule applies to the inverse method. It keeps the unswapped
            // DTO-to-entity pairs and is treated as the to-entity direction.
            val ktFunction =
                (inverseMethod as KtLightElement<*, *>).kotlinOrigin as? KtNamedFunction ?: return null

            if ((ktFunction as KtAnnotated).hasAnnotation("org.mapstruct.Mappings")) {
                addMappingAnnotationsToExistingMapping(sourceToTargetAttrs, ktFunction)
            } else {
                addMappingFunctionAnnotation(sourceToTargetAttrs, ktFunction, false, false, false)
            }
        }

        // The edits were made on the Kotlin origin, so the same light method is returned.
        return mapperMethod
    }

    /**
     * Inserts the generic mapToAggregateReference function into the class right away, unlike
     * addToAggregateReferenceMapperToPostProcess, which only queues it. Non-Kotlin classes are
     * ignored.
     */
    override fun PsiClass.addToAggregateReferenceMapper() {
        val klc = this as? KtLightClass ?: return
        val ktMapperClass = klc.kotlinOrigin as? KtClassOrObject ?: return

        val function = createToAggregateReferenceMapper()

        val body = ktMapperClass.getOrCreateBody()
        val rBrace = body.rBrace ?: body.lastChild!!
        val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
        val element = if (anchor?.nextSibling is PsiErrorElement)
            body.addBefore(function, anchor)
        else
            body.addAfter(function, anchor)

        // shortenReferences returns the element it processed, which is cast back to the inserted
        // function before reformatting.
        val insertedMethod = (element as KtElement).shortenReferences() as KtNamedFunction
        CodeStyleManager.getInstance(klc.project)
            .reformat(insertedMethod)
    }

    /**
     * Counterpart of addToAggregateReferenceMapper for mapFromAggregateReference: it builds,
     * inserts at the end of the body, shortens and reformats right away.
     */
    override fun PsiClass.addFromAggregateReferenceMapper() {
        val klc = this as? KtLightClass ?: return
        val ktMapperClass = klc.kotlinOrigin as? KtClassOrObject ?: return

        val function = crateFromAggregateReferenceMapper()

        val body = ktMapperClass.getOrCreateBody()
        val rBrace = body.rBrace ?: body.lastChild!!
        val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
        val element = if (anchor?.nextSibling is PsiErrorElement)
            body.addBefore(function, anchor)
        else
            body.addAfter(function, anchor)

        val insertedMethod = (element as KtElement).shortenReferences() as KtNamedFunction
        CodeStyleManager.getInstance(klc.project)
            .reformat(insertedMethod)
    }

    /**
     * Only queues the function. postProcessClass inserts it, which lets several generated members
     * be placed together.
     */
    override fun PsiClass.addToAggregateReferenceMapperToPostProcess() {
        val methodPsi = createToAggregateReferenceMapper()
        declarationToAddOnPostProcess.add(methodPsi)
    }


    /**
     * Queues the from-aggregate-reference helper for postProcessClass, like the to-direction
     * variant above.
     */
    override fun PsiClass.addFromAggregateReferenceMapperToPostProcess() {
        val methodPsi = crateFromAggregateReferenceMapper()

        declarationToAddOnPostProcess.add(methodPsi)
    }

    /**
     * Builds, without inserting, a generic function that wraps an id with AggregateReference.to
     * and yields null when the id is null. The receiver class is not used.
     */
    private fun PsiClass.createToAggregateReferenceMapper(): KtNamedFunction {

        val methodText = """fun <T, R> mapToAggregateReference(id: R): org.springframework.data.jdbc.core.mapping.AggregateReference<T, R>? {
    return id?.let(org.springframework.data.jdbc.core.mapping.AggregateReference::to)
}"""

        return elementFactory.createFunction(methodText)
    }

    /**
     * Builds, without inserting, the reverse helper that reads the id out of an
     * AggregateReference. The receiver class is not used.
     */
    private fun PsiClass.crateFromAggregateReferenceMapper(): KtNamedFunction {

        val methodText = """fun <T, R> mapFromAggregateReference(aggregateReference: org.springframework.data.jdbc.core.mapping.AggregateReference<T, R>): R {
    return aggregateReference?.id
}"""
        return elementFactory.createFunction(methodText)
    }

    /**
     * For each aggregate-reference attribute, queues a converter from the referenced DTO to an
     * AggregateReference built from the DTO's id. Collection attributes also get an abstract
     * MapStruct mapping function into the inner entity.
     */
    override fun PsiClass.addToAggregateReferenceMapperToPostProcess(classesAggregateReference: List<DtoAttributeModel>) {
        for (atr in classesAggregateReference) {
            val attribute = atr.attribute
            // Attributes without a PSI member, and below those without a DTO FQN, are skipped.
            val psiMember = attribute.asPsiMember(project) ?: continue

            val isCollection = attribute.collectionType != null
            val dtoFqn = atr.dtoFqn ?: continue
            // extractClassName drops the package, so `a.b.UserDto` gives `userDto`. This name
            // becomes the parameter and @Mapping source of the collection function below.
            val dtoName = ClassUtil.extractClassName(dtoFqn).decapitalize()

            // For example, `a.b.UserDto` gives the converter name `userDtoToId`.
            val methodName = dtoFqn.substringAfterLast('.').decapitalize() + "ToId"

            // The converter is generated only when the DTO class is found and has an id getter
            // whose basic datatype matches the attribute's DTO type. Any mismatch skips the
            // attribute without queuing anything.
            val pc = ClassFinder.findClass(project, dtoFqn)
            pc?.let {
                val idGetter = it.findGetter("id") ?: return@let
                val idGetterType = idGetter.type?.canonicalText?.let { Datatypes.BasicDatatype.getInstance(it) }
                if (idGetterType == null || !idGetterType.isSame(arrayOf(attribute.dtoType))) {
                    return@let
                }

                // The entity attribute's Java type text is turned into the matching Kotlin type so
                // that it can be used as the return type.
                val entityAtrType = psiMember.type?.canonicalText?.convertJavaTypeToKotlinTypeIfNeeded(project) ?: return@let

                // A getter method is called as `getId()`. A field or property is read as `id`.
                val idGetterCall = if (idGetter is PsiMethod) "${idGetter.name}()" else idGetter.name
                val methodText = """
                fun $methodName(dto: $dtoFqn): $entityAtrType = org.springframework.data.jdbc.core.mapping.AggregateReference.to(dto.$idGetterCall)
            """.trim()
                declarationToAddOnPostProcess += elementFactory.createFunction(methodText)

                // For a collection, the first inner entity FQN is the target. With dtoName
                // `userDto` and entity `a.Role`, this queues `userDtoToRole(userDto: a.UserDto):
                // a.Role`, which maps userDto into the attribute and ignores the entity id.
                if (isCollection) {
                    val entityFqn = atr.innerEntitiesFqn.firstOrNull() ?: return@let
                    val entityName = entityFqn.substringAfterLast('.')
                    val methodText = """
                    @org.mapstruct.Mapping(source = "$dtoName", target = "${attribute.name}")
                    @org.mapstruct.Mapping(target = "id", ignore = true)
                    fun ${dtoName}To${entityName}($dtoName: $dtoFqn): $entityFqn;
                """.trim()
                    declarationToAddOnPostProcess += (elementFactory.createFunction(methodText))
                }
            }
        }
    }

    override fun PsiClass.addAggregateReferenceMapperWithContextToPostProcess(
        classesAggregateReference: List<DtoAttributeModel>
    ) {
        // Without a configured context class name, nothing is generated.
        val contextClassName = contextClassName ?: return
        // An inner class with the context name is reused. Otherwise one is created and, if it is a
        // Kotlin declaration, queued for postProcessClass.
        val contextClass = innerClasses.firstOrNull {
            it.name == contextClassName
        } ?: run {
            val createdContextClass = createContextClass(this, classesAggregateReference)
            (createdContextClass as? KtDeclaration)?.let {
                declarationToAddOnPostProcess.add(it)
            }
            createdContextClass
        }

        val helper = ReverseEngineeringHelper.getInstance(project)
        for (atr in classesAggregateReference) {
            val attribute = atr.attribute
            val psiMember = attribute.asPsiMember(project) ?: continue
            // Attributes without a PSI member or an owning class are skipped.
            val psiClass = psiMember.containingClass ?: continue

            val isCollection = attribute.collectionType != null
            // The context field name comes from the attribute type's class name; for example,
            // `UserDto` gives `userDto`.
            val fieldName = attribute.type.className.decapitalize()
            val column = attribute.column ?: attribute.name
            // For collections, the parameter is the owning entity itself, named after its class
            // (for example `order` for Order). Otherwise it is a Java identifier built from the
            // column, or from the attribute name when there is no column.
            val agrFiledName = if (isCollection) {
                psiClass.name?.decapitalize()
            } else {
                helper.generateJavaIdentifier(column, ReverseEngineeringHelper.IdentifierType.FIELD)
            }

            val typeText = attribute.type.fqn
            // Collections, and attributes that are children of a collection, read a plural getter
            // from the context; `userDto` becomes `userDtos`. Single references read the singular
            // name.
            val contextGetterCall = if (isCollection || atr.childOfCollection) StringUtil.pluralize(fieldName)!! else fieldName

            // The collection form takes the whole owning entity. The single form takes the
            // attribute's own type, made nullable, and skips the attribute when that type is
            // unknown.
            val params = if (isCollection) {
                listOf(
                    "$agrFiledName: ${psiClass.qualifiedName}",
                    "@org.mapstruct.Context context: $contextClassName"
                )
            } else {
                val entityAtrType = psiMember.type ?: continue
                listOf(
                    "$agrFiledName: ${entityAtrType.canonicalText.convertJavaTypeToKotlinTypeIfNeeded(project)}?",
                    "@org.mapstruct.Context context: $contextClassName"
                )
            }

            // method name suffix is the DTO name together with its outer classes
            val methodNameSuffix = atr.dtoFqn?.let { fqn ->
                fqn.substring(fqn.indexOfFirst { it.isUpperCase() }).replace('.', '_')
            } ?: atr.dtoClassName
            // The prefix `to` plus the DTO name and its outer classes is made unique against
            // methods with the same parameters. For example, `a.b.OrderDto.ItemDto` gives
            // `toOrderDto_ItemDto`.
            val methodName = this.uniqueMethodName(
                "to$methodNameSuffix",
                params
            )

            // Single case: it returns null when the reference id is null and null when the context
            // has no DTO. When the ids differ it throws IllegalStateException, and otherwise it
            // delegates to the abstract overload with the found DTO.
            val methodText = if (!isCollection && !atr.childOfCollection) {
                """
                    fun $methodName(${params.joinToString()}): ${atr.dtoFqn}? {
                        if($agrFiledName?.id == null) return null

                        val $fieldName = context.$contextGetterCall ?: return null
                        if ($agrFiledName.id != $fieldName.id) {
                            throw IllegalStateException("${attribute.type.className} ID mismatch: expected " + $agrFiledName.id + " but got " + $fieldName.id)
                        }

                        return $methodName($fieldName)
                    }
                """.trim()
            } else {
                // The lambda parameter is the lowercase first letter of the type's class name;
                // `UserDto` gives `u`.
                val lambdaArg = attribute.type.className[0].toString().lowercase()
                // A child of a collection compares its own id. Otherwise the id is read through
                // the attribute on the owning entity. The body returns null for an empty context
                // list or a null id and throws NoSuchElementException when no element matches.
                val fieldGetterCall = if (atr.childOfCollection) "" else ".${attribute.name}"
                """
                    fun $methodName(${params.joinToString()}): ${atr.dtoFqn}? {
                        if(context.$contextGetterCall.isEmpty()) return null
                        if ($agrFiledName$fieldGetterCall?.id == null) return null

                        val $fieldName = context.$contextGetterCall
                            .firstOrNull { $lambdaArg -> $lambdaArg.id == $agrFiledName$fieldGetterCall.id }
                            ?: throw NoSuchElementException("No value present")

                        return $methodName($fieldName)
                    }
                """.trim()
            }

            declarationToAddOnPostProcess += elementFactory.createFunction(methodText)

            // Interface functions without a body are abstract implicitly, so the modifier is
            // written only for classes.
            val abstractModifier = if (!isInterface) "abstract" else ""
            // The resolver bodies above call this same-named overload that takes the DTO type, so
            // each attribute produces both declarations.
            declarationToAddOnPostProcess += elementFactory.createFunction(
                "$abstractModifier fun $methodName($fieldName: $typeText): ${atr.dtoFqn}")
        }
    }

    override fun addAfterMappingMethod(mapperClass: PsiClass, entityAttr: EntityAttribute) {
        assert(mapperClass is KtLightClass)

        val ktMapperClass = (mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return

        val entityAttrName = entityAttr.name
        // For example, an attribute named `roles` gives `linkRoles`.
        val afterMappingMethodName = "link" + StringUtil.capitalize(entityAttrName)

        // findMethodsByName with checkBases true also finds inherited methods, so an existing link
        // method anywhere in the hierarchy stops generation.
        val methods = mapperClass.findMethodsByName(afterMappingMethodName, true)
        if (methods.isNotEmpty()) {
            return
        }

        // The entity class name is decapitalized for the @MappingTarget parameter; `User` gives
        // `user`.
        val entityParamName = StringUtil.decapitalize(mapperModel.entityClassName)
        val entityClassFqn = mapperModel.entityClassFqn

        val afterMappingFun = elementFactory.createFunction(
"""@org.mapstruct.AfterMapping
fun $afterMappingMethodName(@org.mapstruct.MappingTarget $entityParamName: $entityClassFqn) {
    ${generateAfterMappingSourceBody(entityAttr, entityParamName)}}"""
        )

        val body = ktMapperClass.getOrCreateBody()
        val rBrace = body.rBrace ?: body.lastChild!!
        val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
        val element = if (anchor?.nextSibling is PsiErrorElement)
            body.addBefore(afterMappingFun, anchor)
        else
            body.addAfter(afterMappingFun, anchor)

        val insertedFun = (element as KtElement).shortenReferences() as KtNamedFunction

        CodeStyleManager.getInstance(project)
            .reformat(insertedFun)
    }

    private fun addMappingAnnotationsToExistingMapping(
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        function: KtNamedFunction
    ) {
        val entry = (function as KtAnnotated).findAnnotation("org.mapstruct.Mappings") ?: return
        sourceToTargetAttrs.map { mappingInfo ->
            val mappingAnnotationWithTarget = AnnotationModel.builder("org.mapstruct.Mapping")
                .add("source", mappingInfo.source)
                .add("target", mappingInfo.target)
            KotlinAnnotationRenderer().render(mappingAnnotationWithTarget.build())
        }.forEach {
            // Nested annotations in Kotlin annotation arguments are written without `@`, so the
            // rendered text is stripped of it before being added with no argument name.
            entry.addOrReplaceArgument(null, it.replace("@", ""))
        }
        entry.shortenReferences()
    }

    /**
     * Builds the statement that points the related side of the association back to the mapped
     * entity.
     */
    private fun generateAfterMappingSourceBody(
        entityAttr: EntityAttribute,
        entityParamName: String
    ): String {
        val mappedBy = entityAttr.mappedBy
        // The attribute type is cast to Entity, and the attribute named by mappedBy on that type
        // is looked up. If it is not found, the text uses `unknownAttr` instead.
        val inverseAttributeName = (entityAttr.type as Entity).getAttributeEx(mappedBy)?.name ?: "unknownAttr"
        val entityAttrName = entityAttr.name
        val isOneToOne = entityAttr.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
        // One-to-one gives `user.profile?.user = user`. Any other cardinality gives
        // `user.roles.forEach { it.user = user }`.
        return if (isOneToOne) {
            "$entityParamName.$entityAttrName?.$inverseAttributeName = $entityParamName"
        } else {
            "$entityParamName.$entityAttrName.forEach { it.$inverseAttributeName = $entityParamName }"
        }
    }

    /**
     * In Kotlin the attribute is read as a property, for example `user.name`. The other parameters
     * do not affect the result.
     */
    override fun createAttributeExpression(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): GenerationExpression {
        return GenerationExpression("$fromOwner.${atr.attribute.name}")
    }

    override fun getFromVariableName(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): String {
        // A scalar is read as `owner.attr`. A collection uses the lambda parameter name derived
        // from its entity FQN, and falls back to `owner.attr` when there is no entity FQN. A
        // nullable attribute gets `?` appended, as in `user.address?`.
        return ((if (collectionType == null) {
            "$fromOwner.${atr.attribute.name}"
        } else {
            atr.entityFqn?.let { createParameterName(it, collectionType) }
        }) ?: fromOwner + "." + atr.attribute.name).let {
            if (atr.attribute.isNullable(project)) "$it?" else it
        }
    }

    override fun createCustomMethodCall(
        atr: DtoAttributeModel,
        fromFqn: String,
        methodText: GenerationExpression,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): GenerationExpression {
        // Scalars keep the method call text as given. Collections wrap it so it is applied to each
        // element.
        if (collectionType == null) return methodText

        val entityFqn = atr.entityFqn ?: fromFqn
        // The collection type is mapped to its mutable Kotlin counterpart's literal function, and
        // `mutableSetOf` is used when there is none.
        val collectorCall = KtCollectionType.from(collectionType)?.toMutable()?.literalFunctionName ?: "mutableSetOf"
        val paramName = createParameterName(entityFqn, collectionType)
        // For example, owner `user`, attribute `roles` and a set give
        // `user.roles.mapTo(mutableSetOf()) { p -> <call> }`, where p is the name returned by
        // createParameterName.
        return GenerationExpression("$fromOwner.${atr.attribute.name}.mapTo($collectorCall()) { $paramName -> $methodText }")
    }

    /**
     * Builds the expression body of a hand-written (non-MapStruct) mapping function from
     * per-attribute expressions. It produces a constructor call, an `also` block or an `apply`
     * block, depending on direction and update mode.
     */
    override fun createCustomMethodText(
        mapperFile: PsiFile,
        mapperClass: PsiClass?,
        fromFqn: String,
        toFqn: String,
        params: List<Pair<GenerationExpression, DtoAttributeModel>>,
        toEntity: Boolean,
        fromOwner: String,
        defaultMethod: MapperDefaultMethod?
    ): GenerationExpression? {
        // Init lines shared by several attributes, such as a `val` for an inner entity, are
        // emitted only the first time they appear.
        val existInitExpression = mutableSetOf<String>()
        val isUpdate = defaultMethod == MapperDefaultMethod.UPDATE_WITH_NULL_VALUES
        val fromClass = project.findLibraryClass(fromFqn)
        val toClass = project.findLibraryClass(toFqn)

        // The destination lines are collected into an insertion-ordered set, so identical lines
        // appear once and in the order the params give.
        val destination = params.flatMapTo(mutableSetOf()) { (exp, atr) ->
            val preInit = exp.initExpressions.filter { existInitExpression.add(it) }
            val exp = exp.resultExpression

            val needDefault = (fromClass.isNullableField(atr.name)
                    || exp.substringBefore('(').contains('?')) &&
                    !toClass.isNullableField(atr.name)
            val resultExp = if (needDefault) "$exp ?: TODO(\"Required value\")" else exp

            // Entity creation assigns through `it.` inside `also`. Updates assign bare names
            // inside `apply`, and DTO creation uses the same `name = value` form as named
            // constructor arguments.
            if (toEntity && !isUpdate) preInit + "it.${atr.name} = $resultExp" else
                preInit + "${atr.name} = $resultExp"
        }
        // Constructor arguments are separated by commas and statements by line breaks. An empty
        // set joins to just the two newlines, which is blank and becomes an empty string.
        val paramsText = destination.joinToString(if (!toEntity && !isUpdate) ",\n" else "\n", "\n", "\n")
            .let { if (it.isBlank()) "" else it }
        // Update gives `apply{...}`, to-entity gives `a.User().also {...}`, and to-DTO gives
        // `a.UserDto(name = ..., age = ...)`.
        val resultExpression = when {
            isUpdate -> "apply{${paramsText}}"
            toEntity -> "$toFqn().also {$paramsText}"
            else -> "$toFqn($paramsText)"
        }
        return GenerationExpression(resultExpression)
    }

    override fun addCustomMethod(
        mapperFile: PsiFile,
        mapperClass: PsiClass?,
        fromFqn: String,
        toFqn: String,
        functionName: String,
        bodyText: GenerationExpression,
        defaultMethod: MapperDefaultMethod?
    ): PsiMethod? {
        // Update functions are extensions on the target type that take the source as a parameter.
        // Other functions are parameterless extensions on the source type, and both forms use an
        // expression body.
        val text = if (defaultMethod == MapperDefaultMethod.UPDATE_WITH_NULL_VALUES) {
            "fun $toFqn.$functionName(${createParameterName(fromFqn, null)}: $fromFqn) = $bodyText"
        } else {
            "fun $fromFqn.$functionName() = $bodyText"
        }

        val psiMethod = elementFactory.createFunction(text)
        // With no mapper class, or with a file facade class, the function goes into the file at
        // top level. Otherwise TemplateHelper inserts it into the class at index 0, and the method
        // returns null when no helper exists.
        return if (mapperClass != null && mapperClass !is KtLightClassForFacade) {
            val templateHelper = TemplateHelper.getInstance(mapperClass) ?: return null
            templateHelper.addElementToClass(mapperClass, psiMethod, 0)?.also {
                it.shortenReferences()
                it.reformat()
            }?.let { it.toLightElement() } as? PsiMethod
        } else {
            mapperFile.add(psiMethod)?.also {
                it.shortenReferences()
                it.reformat()
            }?.let { it.toLightElement() } as? PsiMethod
        }
    }

    override fun addMapStructMethod(
        fromFqn: String,
        toFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        mapperClass: PsiClass,
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        firstMethodName: String?,
        isNotFirst: Boolean,
        overriddenMethod: PsiMethod?,
        contextFqn: String?,
        offset: Int?
    ): PsiMethod? {
        assert(mapperClass is KtLightClass)
        val ktMapperClass = (mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return null

        // The direction is decided only by whether the target is the mapper model's DTO class.
        val isToDtoMapping = toFqn == mapperModel.dtoClassFqn

        val abstractModifier = if (!mapperClass.isInterface) "abstract " else ""
        val overrideModifier = if (overriddenMethod != null) "override " else ""

        // The name is picked from existing functions before the FQNs are quoted below.
        val functionName = getFunctionName(overriddenMethod, toFqn, collectionType, ktMapperClass.body?.functions.orEmpty())

        // Each segment gets backticks if it is a Kotlin keyword; `a.in.Dto` becomes `a.`in`.Dto`.
        // The quoted value shadows the parameter from here on.
        val fromFqn = fromFqn.split('.').joinToString(".", transform = String::quoteIfNeeded)
        val toFqn = toFqn.split('.').joinToString(".", transform = String::quoteIfNeeded)
        // A collection wraps both sides in the collection's class name, for example `List<a.User>`
        // to `List<a.UserDto>`.
        val paramType = if (collectionType == null)
            fromFqn else collectionType.className + "<" + fromFqn + ">"
        val returnType = if (collectionType == null) toFqn
        else collectionType.className + "<" + toFqn + ">"

        val firstParam = createParameterName(fromFqn, collectionType) + ": $paramType"
        val contextParam = contextFqn?.let { "@org.mapstruct.Context context: $contextFqn" }

        val params = listOfNotNull(firstParam, contextParam)

        val mappingFunction = elementFactory.createFunction(
            "$abstractModifier$overrideModifier" +
            "fun $functionName(${params.joinToString()}): $returnType"
        )

        // The annotations are attached while the function is still detached, so the inserted copy
        // already carries them.
        addMappingFunctionAnnotation(
            sourceToTargetAttrs, mappingFunction, isToDtoMapping, isNotFirst, false, firstMethodName
        )

        // To-DTO mappings queue helper functions for flattened collection attributes. To-entity
        // mappings may add an @AfterMapping link method instead.
        if (isToDtoMapping) {
            createFlatExpressionFunctions(mapperClass, dtoModel.attributes)
        } else {
            addAfterMappingMethodIfNeeded(mapperClass)
        }
        val templateHelper = TemplateHelper.getInstance(ktMapperClass) ?: return null
        // With an offset, TemplateHelper decides the placement. Without one, the function goes
        // just before the closing brace, using the same anchor rule as elsewhere.
        val element: PsiElement? = if (offset != null) {
            templateHelper.addElementToClass(mapperClass, mappingFunction, offset)
        } else {
            val body = ktMapperClass.getOrCreateBody()
            val rBrace = body.rBrace ?: body.lastChild!!
            val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
            (if (anchor?.nextSibling is PsiErrorElement)
                body.addBefore(mappingFunction, anchor)
            else
                body.addAfter(mappingFunction, anchor)) as KtNamedFunction
        }

        // The inserted Kotlin function is shortened, reformatted and returned as its Java-facing
        // method through UAST, or null if any step yields nothing.
        return element?.also {
            templateHelper.shortenReferences(it)
            CodeStyleManager.getInstance(it.project).reformat(it)
        }?.toUElement(UMethod::class.java)?.javaPsi
    }

    /**
     * Reuses the overridden method's name when there is one. Otherwise it fills the
     * project-configured to-DTO or to-entity name pattern, which must be set, and makes the result
     * unique among the given functions.
     */
    private fun getFunctionName(
        overriddenMethod: PsiMethod?,
        toFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        functions: List<KtFunction> = emptyList()
    ): String {
        return if (overriddenMethod != null) {
            overriddenMethod.name
        } else {
            val isToDtoMapping = toFqn == mapperModel.dtoClassFqn

            val state = JpaPluginProjectConfig.getInstance(project).state
            val pattern = if (isToDtoMapping) {
                state.mapperMethodToDtoPattern
            } else {
                state.mapperMethodToEntityPattern
            }
            val nonuniqueName = createMethodName(
                pattern!!,
                mapperModel.dtoClassName,
                mapperModel.entityClassName,
                collectionType
            )
            getUniqueFunctionName(nonuniqueName, functions, collectionType)
        }
    }

    private fun getExpressionAnnotationAndFunction(): List<AnnotationModel> {
        return dtoModel.attributes.mapNotNull {
            if (it.subDtoType == SubDtoType.FLAT && it.attribute.collectionType != null) {
                val target = it.name
                val expression = MapStructUtil.getMappingExpressionText(mapperModel, it)

                val result = AnnotationModel
                    .builder("org.mapstruct.Mapping")
                    .add("target", target)
                    .add("expression", expression)
                    .build()
                result
            } else null
        }
    }

    /**
     * Calls createToDtoFlatExpressionMethod for every FLAT attribute. Its returned expression is
     * discarded here, so the queued helper functions are the only effect.
     */
    private fun createFlatExpressionFunctions(targetClass: PsiClass, attributes: List<DtoAttributeModel>) {
        assert(targetClass is KtLightClass)
        val ktMapperClass = (targetClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        // The existing functions are viewed as a lazy sequence of Java-facing methods, used only
        // to make helper names unique.
        val methods = ktMapperClass.body?.functions?.asSequence()
            ?.mapNotNull { it.toUElement(UMethod::class.java)?.javaPsi } ?: emptySequence()
        attributes.forEach { attr ->
            if (attr.subDtoType == SubDtoType.FLAT) {
                createToDtoFlatExpressionMethod(targetClass, methods, attr)
            }
        }

    }

    override fun createToEntityFlatExpressionMethod(
        attr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
    ): GenerationExpression?  {
        // Only FLAT attributes produce an expression; all others return null.
        if (attr.subDtoType != SubDtoType.FLAT) return null
        // limit 2 splits at the first dot only, so `a.b.c` gives `a` and `b.c`. A name without a
        // dot returns null.
        val (fromName, innerAtrName) = attr.unFlatName.split('.', limit = 2).takeIf { it.size == 2 } ?: return null
        val innerFqn = attr.innerEntitiesFqn.firstOrNull() ?: return null
        // Scalar case: with inner entity `x.Address` and unflat name `city.name`, the init lines
        // are `val address = x.Address()` and `address.name = city`, and the value used is
        // `address`.
        return if (collectionType == null) {
            val valName = Fqn.ofFullName(innerFqn).className.decapitalize()
            GenerationExpression(
                "$valName", listOf(
                    "val $valName = $innerFqn()",
                    "$valName.$innerAtrName = $fromName"
                )
            )
        } else {
            // Collection case: each source element becomes a new inner entity with the field set,
            // collected into a mutable collection. A nullable source uses `?.`, and a null result
            // falls back to an empty collection; the fallback names are toMutableSet and
            // mutableSetOf.
            val isNullable = attr.attribute.asPsiMember(project)?.isNullable() == true
            val ktCollection = KtCollectionType.from(collectionType)?.toMutable()
            GenerationExpression(
                "${if (isNullable) "$fromName?" else fromName}.map { $innerFqn().apply { $innerAtrName = it } }" +
                        "?.${ktCollection?.functionCall ?: "toMutableSet()"} " +
                        "?: ${ktCollection?.literalFunctionName ?: "mutableSetOf"}()"
            )
        }
    }

    override fun createToDtoFlatExpressionMethod(
        mapperClass: PsiClass?,
        methods: Sequence<PsiMethod>,
        attr: DtoAttributeModel
    ): GenerationExpression? {
        // Scalar case: when the entity class is found and the unflat name has two parts, a
        // nullable first field gets a safe call, so `address.city` becomes `address?.city`. In
        // every other case the unflat name is used as it is.
        if (attr.attribute.collectionType == null) {
            attr.entityFqn?.let {
                project.findLibraryClass(it)
            }?.let { entityClass ->
                val unFlatNameParts = attr.unFlatName.split('.', limit = 2).takeIf { it.size == 2 }
                    ?: return GenerationExpression(attr.unFlatName)
                val isNullable = entityClass.findFieldByName(unFlatNameParts[0], true)?.isNullable() == true
                val flatExpression = if (isNullable) {
                    "${unFlatNameParts[0]}?.${unFlatNameParts[1]}"
                } else {
                    attr.unFlatName
                }
                return GenerationExpression(flatExpression)
            } ?: return GenerationExpression(attr.unFlatName)
        }

        val entityAttribute = attr.attribute as EntityAttributeModel
        // A generic Collection is treated as a List, and any other kind becomes a set in the
        // helper signature.
        val collectionType = if (entityAttribute.collectionType == Datatypes.CollectionDatatype.Collection) {
            Datatypes.CollectionDatatype.List
        } else {
            entityAttribute.collectionType
        }
        val collectionFqn = if (collectionType == Datatypes.CollectionDatatype.List)
            "kotlin.collections.MutableList" else "kotlin.collections.MutableSet"

        val unFlatName = attr.unFlatName
        val mappedFieldName = unFlatName.substringBefore('.')
        val mappedAttrName = unFlatName.substringAfter('.')
        val mappedEntityFqn = attr.innerEntitiesFqn.firstOrNull()

        // For example, unflat name `addresses.city` and attribute `cities` give a name based on
        // `addressesToCities`, made unique among existing methods.
        val initFunctionName = methods.uniqueMethodName(mappedFieldName + "To" + StringUtil.capitalize(attr.name))
        val attributeKotlinType = attr.attribute.dtoType.fqn.convertJavaTypeToKotlinTypeIfNeeded(project)
        // If the inner entity is a JDBC POJO whose matching attribute is an aggregate reference,
        // `.map { it.id }` is appended to unwrap ids. Otherwise nothing is appended.
        val aggregateReferenceMapper = PojoBeanSearch.getInstance(project)
            .findPojoByQualifiedName(mappedEntityFqn, GlobalSearchScope.allScope(project))
            ?.let { it as? JdbcPojoBean }
            ?.allAttributes
            ?.firstOrNull { it.name == mappedAttrName }
            ?.let {
                (it as? JdbcAttributePsi)
            }?.takeIf {
                it.isAggregateReference
            }
            ?.let { ".map { it.id }" }
            ?: ""

        // For example, this gives `addresses.mapNotNull{ it.city }.toMutableList()`.
        val expression = "$mappedFieldName.mapNotNull{ it.$mappedAttrName }" +
                "$aggregateReferenceMapper" +
                ".toMutable" + collectionType?.className + "()"

        // The helper takes the mutable collection of inner entities and is queued for
        // postProcessClass. The same expression is also returned for inline use.
        val methodText =
            "fun $initFunctionName($mappedFieldName: $collectionFqn<$mappedEntityFqn>): $collectionFqn<$attributeKotlinType?> {\n" +
                    "return $expression\n" +
                    "}"
        declarationToAddOnPostProcess += elementFactory.createFunction(methodText)

        return GenerationExpression(expression)
    }

    override fun addMapStructUpdateMethod(
        collectionType: Datatypes.CollectionDatatype?,
        mapperClass: PsiClass,
        firstMethodName: String?,
        overriddenMethod: PsiMethod?,
        nullPropertyMappingStrategy: NullPropertyMappingStrategy?
    ) {
        assert(mapperClass is KtLightClass)
        val abstractModifier = if (!mapperClass.isInterface) "abstract " else ""
        val overrideModifier = if (overriddenMethod != null) "override " else ""

        val ktMapperClass = (mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return

        val sourceDtoTargetEntityAttrs = MapStructUtil.getSourceDtoTargetEntityListRecursively(
            project,
            dtoModel.attributes
        )

        // When a null-property strategy is given, the update pattern is used; otherwise the
        // update-with-null pattern is used. Either must be configured, and the name is made unique
        // against functions in the class body.
        val functionName = if (overriddenMethod != null) {
            overriddenMethod.name
        } else {
            val projectState = JpaPluginProjectConfig.getInstance(project).state
            val pattern = if (nullPropertyMappingStrategy != null) {
                projectState.mapperMethodUpdatePattern
            } else {
                projectState.mapperMethodUpdateWithNullPattern
            }
            val nonuniqueName = createMethodName(
                pattern!!,
                mapperModel.dtoClassName,
                mapperModel.entityClassName,
                collectionType
            )
            getUniqueFunctionName(nonuniqueName, ktMapperClass, collectionType)
        }

        val entityType = if (collectionType == null) {
            mapperModel.entityClassFqn
        } else {
            collectionType.className + "<" + mapperModel.entityClassFqn + ">"
        }
        val entityParamName = createParameterName(mapperModel.entityClassName, collectionType)

        val dtoClassFqn = mapperModel.dtoClassFqn.split('.')
            .joinToString(".", transform = String::quoteIfNeeded)
        val dtoType = if (collectionType == null) {
            dtoClassFqn
        } else {
            collectionType.className + "<" + dtoClassFqn + ">"
        }
        val dtoParamName = createParameterName(mapperModel.dtoClassName, collectionType)

        // the mapping target goes first unless the overridden method declares the DTO type parameter first
        val function = if (overriddenMethod != null
            && overriddenMethod.parameterList.getParameter(0)?.type?.presentableText != overriddenMethod.containingClass?.typeParameters?.firstOrNull()?.name) {
            // The presentable text of the overridden method's first parameter type is compared
            // with the first type parameter name of its class. For example, in Base<D, E> with
            // `update(d: D, ...)` they match and the DTO goes first; otherwise the entity target
            // goes first.
            elementFactory.createFunction(
                "$abstractModifier$overrideModifier" +
                        "fun $functionName(@org.mapstruct.MappingTarget $entityParamName: " +
                        mapperModel.entityClassFqn + ", $dtoParamName: $dtoType): $entityType"
            )
        } else {
            elementFactory.createFunction(
                "$abstractModifier$overrideModifier" +
                        "fun $functionName($dtoParamName: $dtoType, @org.mapstruct.MappingTarget $entityParamName: " +
                        "${mapperModel.entityClassFqn}): $entityType"
            )
        }

        val body = ktMapperClass.getOrCreateBody()
        val rBrace = body.rBrace ?: body.lastChild!!
        val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
        val element = if (anchor?.nextSibling is PsiErrorElement)
            body.addBefore(function, anchor)
        else
            body.addAfter(function, anchor)

        // Annotations are added after insertion here, so they apply to the function that is now in
        // the class.
        val insertedMethod = (element as KtElement).shortenReferences() as KtNamedFunction


        // These are the flat to-one associations mapped only by an id. They get explicit mappings
        // below and a factory method per association.
        val flatAssociationIdAttributes = getFlatToOneAssociationAloneIdAttributes().toList()

        if (nullPropertyMappingStrategy != null) {
            addBeanMappingAnnotation(insertedMethod, nullPropertyMappingStrategy)
        }

        // isUpdate makes an inherited configuration use @InheritConfiguration rather than the
        // inverse form, and it enables the explicit association id mappings.
        addMappingFunctionAnnotation(
            sourceToTargetAttrs = sourceDtoTargetEntityAttrs,
            function = insertedMethod,
            toDtoMapping = false,
            isNotFirst = true,
            isUpdate = true,
            firstMethodName = firstMethodName,
            dtoAssociationIdAttributes = flatAssociationIdAttributes
        )

        addAfterMappingMethodIfNeeded(mapperClass)
        // Factory methods are needed so that a DTO id can be turned into an entity instance for
        // those association mappings.
        addEntityCreateMethodIfNeed(
            mapperClass = ktMapperClass,
            dtoAssociationIdAttributes = flatAssociationIdAttributes,
        )
    }

    private fun addInheritAnnotation(inverseMethodName: String, function: KtNamedFunction, isInverse: Boolean) {
        val fqn = if (isInverse) "org.mapstruct.InheritInverseConfiguration" else "org.mapstruct.InheritConfiguration"
        val annotationModel = AnnotationModel.builder(fqn).add("name", inverseMethodName).build()
        val annotationEntry = elementFactory.createAnnotationEntry(KotlinAnnotationRenderer().render(annotationModel))
        function.addAnnotationEntry(annotationEntry)
    }

    private fun addMappingFunctionAnnotation(
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        function: KtNamedFunction,
        toDtoMapping: Boolean,
        isNotFirst: Boolean,
        isUpdate: Boolean,
        firstMethodName: String? = null,
        dtoAssociationIdAttributes: List<Pair<DtoAttributeModel, EntityAttribute>> = emptyList()
    ) {
        val resultSourceToTargetAttrs = sourceToTargetAttrs.toMutableList()
        val annotationsModel: MutableList<AnnotationModel>
        // For updates, each id association gets an explicit source-to-target @Mapping. Its pair is
        // removed from the general list so it is not mapped twice.
        if (isUpdate && dtoAssociationIdAttributes.isNotEmpty()) {
            annotationsModel = dtoAssociationIdAttributes.map { (dtoAttribute, entityAttribute) ->
                resultSourceToTargetAttrs.removeIf { it.source == dtoAttribute.name }
                AnnotationModel.builder("org.mapstruct.Mapping")
                    .add("source", dtoAttribute.name)
                    .add("target", entityAttribute.name)
                    .build()
            }.toMutableList()
        } else {
            annotationsModel = mutableListOf()
        }

        // && binds tighter than ||, so inheritance needs a first method and either more than one
        // remaining pair, or no pairs at all with the first method having @Mapping. For example,
        // three pairs and first method `toEntity` give @InheritInverseConfiguration(name =
        // "toEntity"), while one pair gives an explicit @Mapping.
        if (isNotFirst && firstMethodName != null && (resultSourceToTargetAttrs.size > 1 || sourceToTargetAttrs.isEmpty()
                    && isMethodHasMappingRules(firstMethodName, function.getContainingClass()))) {

            // The association id mappings are added as their own annotation before the inherit
            // annotation.
            if (annotationsModel.isNotEmpty()) {
                val mappingsModel = if (annotationsModel.size == 1) {
                    annotationsModel.first()
                } else {
                    AnnotationModel.builder("org.mapstruct.Mappings")
                        .add("value", ArrayParameter(annotationsModel))
                        .build()
                }

                val mappingsAnnotation = elementFactory.createAnnotationEntry(
                    KotlinAnnotationRenderer().render(mappingsModel)
                )
                function.addAnnotationEntry(mappingsAnnotation)
            }

            addInheritAnnotation(firstMethodName, function, !isUpdate)
        } else {
            // Pairs without a source become expression mappings, and pairs with a source become
            // source/target mappings. Pairs flagged as ignored also get `ignore = true`.
            resultSourceToTargetAttrs.forEach {
                val builder = AnnotationModel.builder("org.mapstruct.Mapping")
                    .apply {
                        if (it.source == null) {
                            add("target", it.target)
                            add("expression", it.expression)
                        } else {
                            add("source", it.source)
                            add("target", it.target)
                        }
                    }
                val annotation = if (it.isIgnore) {
                    builder.add("ignore", "true", false)
                } else {
                    builder
                }.build()
                annotationsModel.add(annotation)
            }

            // A copy is taken so the expression mappings for flattened collections join only the
            // emitted list.
            val annotationsModelWithExpression = annotationsModel.toMutableList()

            if (toDtoMapping) {
                val mappingExpressionAnnotationAndFunction = getExpressionAnnotationAndFunction()
                annotationsModelWithExpression.addAll(mappingExpressionAnnotationAndFunction)

                // To-DTO mappings may also add a no-argument constructor to the DTO class; the
                // method itself checks the conditions.
                addNoArgsConstructorIfExistFlatDtoType()
            }

            // With no mapping at all, the function stays without annotations.
            if (annotationsModelWithExpression.isEmpty()) return

            val mappingsModel = if (annotationsModelWithExpression.size == 1) {
                annotationsModelWithExpression.first()
            } else {
                AnnotationModel.builder("org.mapstruct.Mappings")
                    .add("value", ArrayParameter(annotationsModelWithExpression))
                    .build()
            }

            val mappingsAnnotation = elementFactory.createAnnotationEntry(
                KotlinAnnotationRenderer().render(mappingsModel)
            )
            function.addAnnotationEntry(mappingsAnnotation)!!
        }
    }

    private fun isMethodHasMappingRules(methodName: String, containingClass: PsiClass?): Boolean {
        if (containingClass == null) return false
        return containingClass.findMethodsByName(methodName, true)
            .any { it.hasAnnotation("org.mapstruct.Mapping") }
    }

    private fun addBeanMappingAnnotation(
        updateFunction: KtNamedFunction,
        nullMappingStrategy: NullPropertyMappingStrategy
    ) {

        val annotationModel = MapStructUtil.getBeanMappingAnnotationModel(nullMappingStrategy)
        val beanMappingAnnotation = elementFactory.createAnnotationEntry(
            KotlinAnnotationRenderer().render(annotationModel)
        )
        updateFunction.addAnnotationEntry(beanMappingAnnotation)
    }

    /**
     * Without a class body, nothing can clash, so the name is returned unchanged.
     */
    private fun getUniqueFunctionName(
        functionName: String,
        ktMapperClass: KtClassOrObject,
        collectionType: Datatypes.CollectionDatatype?
    ): String {
        return ktMapperClass.body?.functions?.let { functions ->
            getUniqueFunctionName(functionName, functions, collectionType)
        } ?: functionName
    }

    // appends a number until no function with the same name and the same kind of first parameter exists
    private fun getUniqueFunctionName(
        functionName: String,
        existFunctions: List<KtFunction>,
        collectionType: Datatypes.CollectionDatatype?
    ): String {
        // A clash needs the same name and a first parameter of the same shape. For a scalar
        // request, the existing parameter FQN must not end with `>`; for a collection request, it
        // must end with the collection class name. For example, with toDto(user: a.User) present,
        // a scalar `toDto` becomes `toDto1`, and then `toDto2` if that is taken as well.
        var result = functionName
        var i = 1
        while (existFunctions.any { function ->
                function.name == result && function.valueParameters.firstOrNull()?.let { param ->
                    val fqn = param.getFqn() ?: return@let false
                    if (collectionType == null) !fqn.endsWith(">") else {
                        fqn.endsWith(collectionType.className)
                    }
                } == true
            }) {
            result = functionName + (i++)
        }
        return result
    }

    /**
     * For each id-only association, adds a function that turns a nullable id into a new entity
     * with that id set. It is skipped when the class already has a method taking the id type and
     * returning that entity.
     */
    private fun addEntityCreateMethodIfNeed(
        mapperClass: KtClassOrObject,
        dtoAssociationIdAttributes: List<Pair<DtoAttributeModel, EntityAttribute>>,
    ) {
        if (dtoAssociationIdAttributes.isEmpty()) return

        val templateHelper = TemplateHelper.getInstance(mapperClass) ?: return
        val klc = mapperClass.toLightClass()
        val methods = klc?.methods ?: emptyArray()

        // The id type is converted by TemplateHelper, and the raw FQN is used when the conversion
        // yields null or an empty string.
        dtoAssociationIdAttributes.forEach { (dtoAttribute, entityAttribute) ->
            val idType = templateHelper
                .convertType(dtoAttribute.attribute.type.fqn, project)
                ?.takeIf { it.isNotEmpty() }
                ?: dtoAttribute.attribute.type.fqn
            val attributeEntity = Fqn.ofFullName(entityAttribute.type.fqn)
            // The check uses the method list read before the loop, so functions added in earlier
            // iterations are not seen here.
            val methodExists = methods.any {
                it.compareParametersWith(arrayOf(idType)) &&
                    it.returnType?.fqnWithoutGenerics() == attributeEntity.externalFullName
            }
            if (!methodExists) {
                // For example, this gives `createUser(userId: Long?): a.User? = userId?.let {
                // a.User().apply { this.id = userId } }`, renamed if `createUser` is already
                // taken.
                val methodName = "create${attributeEntity.className}".ensureUniqueIn(methods.map { it.name })
                val methodText = """
                    fun $methodName(${dtoAttribute.name}: $idType?): $attributeEntity? = ${dtoAttribute.name}?.let {
                        $attributeEntity().apply {
                            this.${dtoAttribute.attribute.name} = ${dtoAttribute.name}
                        }
                    }
                """.trimIndent()
                val createMethod = elementFactory.createFunction(methodText)
                val body = mapperClass.getOrCreateBody()
                val rBrace = body.rBrace ?: body.lastChild!!
                val anchor = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
                val element = if (anchor?.nextSibling is PsiErrorElement)
                    body.addBefore(createMethod, anchor)
                else
                    body.addAfter(createMethod, anchor)
                (element as KtNamedFunction).shortenReferences()
            }
        }
    }

    override fun createMapperFile(className: String, targetDirectory: PsiDirectory): PsiFile? {
        val templateManager = FileTemplateManager.getInstance(project)
        val templateName = with(mapperModel.mapperInfo) {
            // Custom mapping types use the plain Kotlin file template. All other types use the
            // abstract class template.
            if (mappingType == DtoMappingType.Custom)
                "com.telsaria.ampjpb.FileKotlin.kt"
            else
                "com.telsaria.ampjpb.AbstractClassKotlin.kt"
        }
        val template = templateManager.getJ2eeTemplate(templateName)
        val props = templateManager.defaultProperties

        // The package name is null when the directory does not belong to a Java package.
        val psiPackage = JavaDirectoryService.getInstance().getPackage(targetDirectory)?.qualifiedName

        props.setProperty(FileTemplate.ATTRIBUTE_CLASS_NAME, className)
        props.setProperty(FileTemplate.ATTRIBUTE_PACKAGE_NAME, psiPackage)


        // Returns null when the template does not produce a PsiFile.
        return FileTemplateUtil.createFromTemplate(template, className, props, targetDirectory) as? PsiFile
    }

    override fun postProcessClass(mapperClass: PsiClass, justCreated: Boolean) {
        val ktMapperClass = (mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return

        // Queued declarations are inserted in the order they were queued, and each one is
        // shortened and reformatted right after insertion.
        declarationToAddOnPostProcess.forEach { declaration ->
            // nested classes go before the closing brace, other declarations before the first nested class
            val addedDeclaration = when {
                // A nested class goes before the closing brace, or before the first declaration
                // when there is no closing brace. If neither exists, it goes at the end of a newly
                // created body.
                declaration is KtClass -> {
                    val anchor = ktMapperClass.body?.rBrace
                        ?: ktMapperClass.declarations.firstOrNull()
                    if (anchor == null) {
                        val body = ktMapperClass.getOrCreateBody()
                        val rBrace = body.rBrace ?: body.lastChild!!
                        val anchorPsi = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
                        if (anchorPsi?.nextSibling is PsiErrorElement)
                            body.addBefore(declaration, anchorPsi)
                        else
                            body.addAfter(declaration, anchorPsi)
                    } else
                        ktMapperClass.getOrCreateBody().addBefore(declaration, anchor)
                }
                else -> {
                    // Other declarations are placed before the last nested class in the body. When
                    // there is none, they go just above the closing brace.
                    val anchor = ktMapperClass.body?.children?.lastOrNull {
                        it is KtClass
                    }
                    if (anchor == null) {
                        val body = ktMapperClass.getOrCreateBody()
                        val rBrace = body.rBrace ?: body.lastChild!!
                        val anchorPsi = PsiTreeUtil.skipSiblingsBackward(rBrace, PsiWhiteSpace::class.java)
                        if (anchorPsi?.nextSibling is PsiErrorElement)
                            body.addBefore(declaration, anchorPsi)
                        else
                            body.addAfter(declaration, anchorPsi)
                    } else
                        ktMapperClass.getOrCreateBody().addBefore(declaration, anchor)
                }
            }
            val insertedMethod = (addedDeclaration as KtElement).shortenReferences()
            CodeStyleManager.getInstance(project).reformat(insertedMethod)
        }

        // The list is cleared so that a later postProcessClass does not insert the same
        // declarations again.
        declarationToAddOnPostProcess.clear()

        // A freshly created class also has references shortened across the whole class, not just
        // in the new members.
        if (justCreated) {
            ((mapperClass as KtLightClass).kotlinOrigin as? KtClassOrObject)?.shortenReferences()
        }

        // Every declaration except the last that has no whitespace before or after it gets a
        // double newline added through that declaration, which keeps generated members apart.
        ktMapperClass.declarations.forEach() {
            if (ktMapperClass.declarations.last() != it) {
                if (it.prevSibling !is PsiWhiteSpace) {
                    it.addBefore(elementFactory.createNewLine(2), null)
                }
                if (it.nextSibling !is PsiWhiteSpace) {
                    it.addAfter(elementFactory.createNewLine(2), null)
                }
            }
        }
    }


    /**
     * Adds `private constructor() : this(null)` to an immutable DTO that has a scalar flattened
     * attribute. This happens only when the DTO is a Kotlin class in the project with no secondary
     * constructor and a primary constructor whose parameters all have defaults.
     */
    private fun addNoArgsConstructorIfExistFlatDtoType() {
        (dtoModel as? DTOModel)?.let {
            // A mutable DTO returns here. When dtoModel is not a DTOModel, `let` is skipped, the
            // elvis sees null and the method returns.
            if (it.isMutable) return
        } ?: return

        dtoModel.attributes.firstOrNull {
            it.subDtoType == SubDtoType.FLAT && it.attribute.collectionType == null
        } ?: return

        val ktDtoClass = JavaPsiFacade.getInstance(project).findClass(
            mapperModel.dtoClassFqn, GlobalSearchScope.projectScope(project)
        )?.let { it as? KtLightClass }?.kotlinOrigin as? KtClassOrObject ?: return

        if (ktDtoClass.hasSecondaryConstructors()) return

        val primaryConstructor: KtPrimaryConstructor = ktDtoClass.primaryConstructor ?: return
        val isExistParamWithoutDefaultValue = primaryConstructor.valueParameters.any { it.defaultValue == null }
        if (isExistParamWithoutDefaultValue) return

        val ktClassBody = ktDtoClass.getOrCreateBody()
        val lBrace = ktClassBody.lBrace

        val constructorText = "private constructor() : this(null)"

        val secondaryConstructor: KtSecondaryConstructor =
            KtPsiFactory(project).createSecondaryConstructor(constructorText)

        // The constructor goes right after the opening brace, so it becomes the first member of
        // the DTO body.
        ktClassBody.addAfter(secondaryConstructor, lBrace)

    }
}
