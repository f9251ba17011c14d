/*
 * Answers MapStruct questions for code generation and navigation: whether the library is
 * reachable, which annotations a generated mapper gets, which DTO attributes need explicit mapping
 * entries, and which existing mapper classes and methods connect a given entity and DTO. Most
 * search helpers start from the mapper classes MapStructSearch finds, expand each through
 * getMappingsForClass, which caches the parsed EntityDtoModel list per class, and then filter by
 * qualified name or direction. findMapperMethod compares parameter and return types as Fqn values
 * through isTypesEqual, and can optionally unwrap one generic wrapper type.
 */
package com.telsaria.ampjpb.action.creation.mapping.mapstruct

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.action.creation.entity.EntityDtoModel
import com.telsaria.ampjpb.action.creation.entity.MappingDirection
import com.telsaria.ampjpb.action.creation.entity.wrapToCacheResult
import com.telsaria.ampjpb.action.creation.mapping.MapStructComponentModel
import com.telsaria.ampjpb.action.creation.mapping.MapperModel
import com.telsaria.ampjpb.action.creation.mapping.MappingUtil
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.isAggregateReference
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

object MapStructUtil {
    const val MAPPING_ANNOTATION_FQN = "org.mapstruct.Mapping"
    const val INHERIT_INVERSE_ANNOTATION_FQN = "org.mapstruct.InheritInverseConfiguration"
    const val INHERIT_ANNOTATION_FQN = "org.mapstruct.InheritConfiguration"
    const val MAPPING_TARGET_ANNOTATION_FQN = "org.mapstruct.MappingTarget"
    const val MAPPINGS_ANNOTATION_FQN = "org.mapstruct.Mappings"
    const val MAPPER_ANNOTATION_FQN = "org.mapstruct.Mapper"
    const val MAPPERS_FACTORY_FQN = "org.mapstruct.factory.Mappers"
    const val AFTER_MAPPING_FQN = "org.mapstruct.AfterMapping"
    const val OBJECT_FACTORY_FQN = "org.mapstruct.ObjectFactory"
    const val BEFORE_MAPPING_FQN = "org.mapstruct.BeforeMapping"
    const val MAPPING_TARGET_FQN = "org.mapstruct.MappingTarget"
    const val CONTEXT_FQN = "org.mapstruct.Context"
    const val MAPSTRUCT_COMPONENT_MODEL_FQN = "org.mapstruct.MappingConstants.ComponentModel"
    const val NAMED_FQN = "org.mapstruct.Named"
    const val USES_KEY = "uses"

    private const val REPORTING_POLICY_FQN = "org.mapstruct.ReportingPolicy"
    private const val REPORTING_POLICY_KEY = "unmappedTargetPolicy"
    private const val COMPONENT_MODEL_KEY = "componentModel"
    private const val BEAN_MAPPING_ANNOTATION_FQN = "org.mapstruct.BeanMapping"
    private const val NULL_PROPERTY_MAPPING_STRATEGY_FQN = "org.mapstruct.NullValuePropertyMappingStrategy"
    private const val NULL_PROPERTY_MAPPING_STRATEGY_KEY = "nullValuePropertyMappingStrategy"
    /**
     * If this class is on the library classpath, getMapStructComponentModel picks CDI, unless the
     * project is a Spring Boot project.
     */
    private const val JAKARTA_INJECT_FQN = "jakarta.inject.Inject"

    class MappingInfo(
        val source: String?,
        val target: String?,
        val model: DtoAttributeModel? = null,
        val isIgnore: Boolean = false,
        val expression: String? = null
    )

    @Deprecated("Invokation without module may lead to incorrect bahavior")
    fun isMapStructProject(project: Project): Boolean {
        return HProjectUtils.isClassAvailableInLibraries(project, MAPPER_ANNOTATION_FQN)
    }

    fun isMapStructProject(project: Project, module: Module?): Boolean {
        return ReadAction.compute<Boolean, RuntimeException> {
            // With a module, the search covers the module, its dependencies and its libraries,
            // leaving out test scope because of the false argument. Without a module, it falls
            // back to all project libraries.
            val scope = module?.getModuleWithDependenciesAndLibrariesScope(false)
                ?: LibraryScopeCache.getInstance(project).librariesOnlyScope
            isMapStructAvailable(project, scope)
        }
    }

    @RequiresReadLock
    fun isMapStructAvailable(project: Project, scope: GlobalSearchScope): Boolean {
        // Probes for org.mapstruct.Mapping rather than @Mapper. A non-null class in the scope
        // means the library is reachable.
        return JavaPsiFacade.getInstance(project).findClass(MAPPING_ANNOTATION_FQN, scope) != null
    }

    /**
     * Spring Boot takes precedence, so a Spring Boot project that also has jakarta.inject gets
     * SPRING. DEFAULT applies only when neither check holds.
     */
    fun getMapStructComponentModel(project: Project): MapStructComponentModel =
        when {
            HProjectUtils.isSpringBootProject(project) -> MapStructComponentModel.SPRING
            HProjectUtils.isClassAvailableInLibraries(project, JAKARTA_INJECT_FQN) -> MapStructComponentModel.CDI
            else -> MapStructComponentModel.DEFAULT
        }

    fun isMapStructMapper(psiClass: PsiClass): Boolean {
        return psiClass.hasAnnotation(MAPPER_ANNOTATION_FQN)
    }

    /**
     * Returns a mapper only for attributes whose sub-DTO is a class (existing, new or new nested)
     * and whose entity and DTO FQNs are both known. The first mapper in all scope that converts
     * between the two types, in either direction, wins. A non-null result makes
     * getSourceDtoTargetEntityListRecursively skip the attribute.
     */
    fun getMapperFqnForMappingAttribute(project: Project, attr: DtoAttributeModel): String? {
        if (attr.subDtoType != SubDtoType.EXIST_CLASS &&
            attr.subDtoType != SubDtoType.NEW_CLASS &&
            attr.subDtoType != SubDtoType.NEW_NESTED_CLASS) {
            return null
        }
        if (attr.entityFqn == null || attr.dtoFqn == null) {
            return null
        }
        val scope = GlobalSearchScope.allScope(project)
        val pc = getAllMapperClassesBetween(project, scope, attr.entityFqn!!, attr.dtoFqn!!).firstOrNull()
        return pc?.qualifiedName
    }

    /**
     * Walks the DTO attribute tree depth-first and appends to the shared result list. The source
     * path is built from DTO names and the target path from entity property names. sourceContext
     * and targetContext are dotted prefixes that end in '.', and both are null at the top level.
     */
    fun getSourceDtoTargetEntityListRecursively(
        project: Project,
        attributeList: List<DtoAttributeModel>,
        sourceContext: String? = null,
        targetContext: String? = null,
        result: MutableList<MappingInfo> = mutableListOf()
    ): List<MappingInfo> {
        attributeList.forEach { attr ->
            if (getMapperFqnForMappingAttribute(project, attr) != null) {
                // An attribute handled by an existing mapper gets no entries, neither for itself
                // nor for its children.
                return@forEach
            }

            val isNameChanged = attr.name != attr.attribute.name
            val isFlatSubDto = attr.subDtoType == SubDtoType.FLAT
            val isCollectionType = attr.attribute.collectionType != null
            val getterPropertyName = attr.attribute.getterPropertyName ?: attr.attribute.name

            when {
                // A renamed, non-flat attribute targets the first segment of a dotted unFlatName,
                // or else the getter property name. Example: name 'ownerId', unFlatName 'owner.id'
                // and subDtoType ID give the entry ownerId to owner, which is marked ignored when
                // the attribute is an aggregate reference.
                isNameChanged && !isFlatSubDto -> {
                    var propertyName = attr.unFlatName.takeIf { it.contains('.') }?.substringBefore('.') ?: getterPropertyName
                    val isIgnore =
                        attr.subDtoType == SubDtoType.ID && attr.unFlatName.contains('.') && attr.attribute.isAggregateReference
                    result += MappingInfo("${sourceContext ?: ""}${attr.name}", "${targetContext ?: ""}${propertyName}", attr, isIgnore)
                }

                // A flat attribute always takes this branch, renamed or not, and maps onto its
                // full dotted unFlatName, for example ownerName to owner.name. A flat collection
                // attribute gets no entry.
                isFlatSubDto && !isCollectionType -> {
                    val propertyName = attr.unFlatName
                    result += MappingInfo("${sourceContext ?: ""}${attr.name}", "${targetContext ?: ""}${propertyName}", attr)
                }
            }

            // Descends only into non-collection attributes, and only when a renamed or flat
            // descendant exists, since otherwise the subtree would add nothing. The DTO prefix
            // grows by attr.name and the entity prefix by the getter property name, for example
            // 'owner.' and 'ownerEntity.'.
            if (attr.attributes.isNotEmpty() && !isCollectionType) {
                val hasChangedNameInDeep = hasAttrWithChangedNameInDeep(attr)
                val hasFlatSubDtoTypeInDeep = hasAttrWithFlatSubDtoTypeInDeep(attr)
                if (hasChangedNameInDeep || hasFlatSubDtoTypeInDeep) {
                    getSourceDtoTargetEntityListRecursively(
                        project,
                        attr.attributes,
                        if (sourceContext != null) "$sourceContext${attr.name}." else "${attr.name}.",
                        if (targetContext != null) "$targetContext${getterPropertyName}." else "${getterPropertyName}.",
                        result
                    )
                }
            }
        }
        return result
    }

    /**
     * Depth-first search for any descendant whose DTO name differs from its entity attribute name.
     * The children of an element collection are not inspected, although the element-collection
     * attribute itself is.
     */
    private fun hasAttrWithChangedNameInDeep(attribute: DtoAttributeModel): Boolean {
        attribute.attributes.forEach { attr ->
            if (attr.name != attr.attribute.name) {
                return true
            }
            if (attr.attributes.isNotEmpty() && !attr.attribute.isElementCollection) {
                if (hasAttrWithChangedNameInDeep(attr)) return true
            }
        }
        return false
    }

    /**
     * Same traversal as hasAttrWithChangedNameInDeep, but it looks for any descendant with sub-DTO
     * type FLAT.
     */
    private fun hasAttrWithFlatSubDtoTypeInDeep(attribute: DtoAttributeModel): Boolean {
        attribute.attributes.forEach { attr ->
            if (attr.subDtoType == SubDtoType.FLAT) {
                return true
            }
            if (attr.attributes.isNotEmpty() && !attr.attribute.isElementCollection) {
                if (hasAttrWithFlatSubDtoTypeInDeep(attr)) return true
            }
        }
        return false
    }

    /**
     * Always sets unmappedTargetPolicy from the project settings, and adds componentModel only for
     * a non-DEFAULT model. When MappingConstants.ComponentModel exists in the libraries, the value
     * is a non-literal constant reference such as ...ComponentModel.SPRING. Otherwise it falls
     * back to the enum's toString, emitted as a literal.
     */
    fun getMapperAnnotationModel(project: Project, mapperModel: MapperModel): AnnotationModel {
        val annotationModelBuilder = AnnotationModel.builder(MAPPER_ANNOTATION_FQN)
            .add(REPORTING_POLICY_KEY, getUnmappedTargetPolicyFqn(project), isLiteral = false)

        if (mapperModel.mapStructComponentModel != MapStructComponentModel.DEFAULT) {
            val isConstantAvailable = project.findLibraryClass(MAPSTRUCT_COMPONENT_MODEL_FQN) != null
            val componentModelAttrValue
                    = if (isConstantAvailable) "$MAPSTRUCT_COMPONENT_MODEL_FQN.${mapperModel.mapStructComponentModel.name}"
                                          else mapperModel.mapStructComponentModel.toString()
            annotationModelBuilder.add(COMPONENT_MODEL_KEY, componentModelAttrValue, !isConstantAvailable)
        }

        return annotationModelBuilder.build()
    }

    /**
     * The enum constant name is emitted verbatim after NullValuePropertyMappingStrategy, so each
     * NullPropertyMappingStrategy name must match a MapStruct constant. The default gives
     * nullValuePropertyMappingStrategy = NullValuePropertyMappingStrategy.IGNORE.
     */
    fun getBeanMappingAnnotationModel(mappingStrategy: NullPropertyMappingStrategy = NullPropertyMappingStrategy.IGNORE): AnnotationModel {
        return AnnotationModel.builder(BEAN_MAPPING_ANNOTATION_FQN)
            .add(NULL_PROPERTY_MAPPING_STRATEGY_KEY,
                "$NULL_PROPERTY_MAPPING_STRATEGY_FQN.${mappingStrategy.name}",
                isLiteral = false)
            .build()
    }

    /**
     * Builds a java(...) expression that calls a helper with the pluralised getter of the entity
     * parameter. The parameter is referred to by the decapitalised entity class name. Example:
     * entity 'Order', unFlatName 'item.id' and name 'itemIds' give
     * java(itemToItemIds(order.getItems())).
     */
    fun getMappingExpressionText(mapperModel: MapperModel, attr: DtoAttributeModel): String {
        val mappedFieldName = attr.unFlatName.substringBefore('.')
        val methodName = mappedFieldName + "To" + StringUtil.capitalize(attr.name)
        val getterName = "get" + StringUtil.pluralize(StringUtil.capitalize(mappedFieldName))
        val source = (StringUtil.decapitalize(mapperModel.entityClassName) + ".$getterName()")
        return "java($methodName($source))"
    }

    fun getMappingsForClass(mapperClass: PsiClass): List<EntityDtoModel> {
        // The list is stored on the PsiClass through CachedValuesManager and is rebuilt when the
        // dependencies returned with wrapToCacheResult change.
        return CachedValuesManager.getManager(mapperClass.project).getCachedValue(mapperClass) {
            // Plain conversions have exactly one parameter without @Context and a non-void return
            // type. Methods that MappingUtil cannot parse are dropped.
            val result = mapperClass.methods.filter {
                val javaParameters = it.parameterList.parameters.filter { p -> !p.hasAnnotation(CONTEXT_FQN) }
                javaParameters.size == 1 && it.returnType != PsiTypes.voidType()
            }.mapNotNull { MappingUtil.parseMapperMethod(it) }.toMutableList()

            // Update methods have two parameters without @Context, and exactly one of them is
            // marked @MappingTarget.
            result += mapperClass.methods.filter { method ->
                val parameters = method.parameterList.parameters.filter { !it.hasAnnotation(CONTEXT_FQN) }
                parameters.size == 2 && parameters.count { it.hasAnnotation(MAPPING_TARGET_ANNOTATION_FQN) } == 1
            }.mapNotNull { parseMapperMethodWithMappingTarget(it) }

            wrapToCacheResult(result, mapperClass)
        }
    }

    private fun parseMapperMethodWithMappingTarget(method: PsiMethod): EntityDtoModel? {
        val params = method.parameterList.parameters
        if (params.size != 2) return null
        val mappingTargetParam = params.find { it.hasAnnotation(MAPPING_TARGET_ANNOTATION_FQN) } ?: return null
        val secondParam = params.find { !it.hasAnnotation(MAPPING_TARGET_ANNOTATION_FQN) && !it.hasAnnotation(CONTEXT_FQN) } ?: return null
        val mappingTargetClass = PsiTypesUtil.getPsiClass(mappingTargetParam.type) ?: return null
        val secondClass = PsiTypesUtil.getPsiClass(secondParam.type) ?: return null
        if (PojoBeanUtils.isDomainEntity(mappingTargetClass)) {
            return EntityDtoModel(mappingTargetClass, secondClass, method, MappingDirection.TO_ENTITY)
        }
        else if (PojoBeanUtils.isDomainEntity(secondClass)) {
            return EntityDtoModel(secondClass, mappingTargetClass, method, MappingDirection.FROM_ENTITY)
        }
        return null
    }

    /**
     * Scans every mapper in the scope and keeps mappings whose DTO pointer still resolves to a
     * class with the same qualified name. Pointers whose element no longer resolves are filtered
     * out.
     */
    fun getMappersForDto(dtoClass: PsiClass, scope: GlobalSearchScope = GlobalSearchScope.projectScope(dtoClass.project)): List<EntityDtoModel> {
        return MapStructSearch.getInstance(dtoClass.project).findMapStructMappers(scope)
            .flatMap { getMappingsForClass(it) }
            .filter { (it.dtoPointer.element as? PsiClass)?.qualifiedName == dtoClass.qualifiedName }
    }

    fun getMappersForEntity(entityClass: PsiClass, scope: GlobalSearchScope = GlobalSearchScope.projectScope(entityClass.project)): List<EntityDtoModel> {
        return MapStructSearch.getInstance(entityClass.project)
            .findMapStructMappers(scope)
            .flatMap { getMappingsForClass(it) }
            .filter { (it.entityPointer.element as? PsiClass)?.qualifiedName == entityClass.qualifiedName }
    }

    /**
     * Returns a lazy sequence, so getMappingsForClass runs only as the caller iterates. Each
     * mapper class appears once, even if several of its methods involve the entity.
     */
    fun getMappersPsiClassForEntity(entityClass: PsiClass, scope: GlobalSearchScope = GlobalSearchScope.projectScope(entityClass.project)): Sequence<PsiClass> {
        return MapStructSearch.getInstance(entityClass.project)
            .findMapStructMappers(scope)
            .asSequence()
            .filter {
                getMappingsForClass(it).any { entityDtoModel ->
                    (entityDtoModel.entityPointer.element as? PsiClass)?.qualifiedName == entityClass.qualifiedName
                }
            }
    }

    /**
     * Keeps only entity-to-DTO mappings whose entity and DTO qualified names exactly equal from
     * and to.
     */
    fun getMappersFromEntityToDto(from: String, to: String, project: Project, scope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): List<EntityDtoModel> {
        return MapStructSearch.getInstance(project)
            .findMapStructMappers(scope)
            .flatMap { getMappingsForClass(it) }
            .filter {
                it.direction == MappingDirection.FROM_ENTITY
                        && (it.entityPointer.element as? PsiClass)?.qualifiedName == from
                        && (it.dtoPointer.element as? PsiClass)?.qualifiedName == to
            }
    }

    fun getMappersFromDtoToEntity(from: String, to: String, project: Project, scope: GlobalSearchScope = GlobalSearchScope.projectScope(project)): List<EntityDtoModel> {
        return MapStructSearch.getInstance(project)
            .findMapStructMappers(scope)
            .flatMap { getMappingsForClass(it) }
            .filter {
                it.direction == MappingDirection.FROM_ENTITY
                        && (it.dtoPointer.element as? PsiClass)?.qualifiedName == from
                        && (it.entityPointer.element as? PsiClass)?.qualifiedName == to
            }
    }

    fun getAllMappers(project: Project, scope: SearchScope = GlobalSearchScope.projectScope(project)): List<EntityDtoModel> {
        return MapStructSearch.getInstance(project)
            .findMapStructMappers(scope)
            .flatMap { getMappingsForClass(it) }
    }

    /**
     * A mapper qualifies if it has a plain one-source conversion between the two FQNs in either
     * direction. Update methods are not considered here because updateMethodType stays null.
     */
    fun getAllMapperClassesBetween(project: Project, scope: SearchScope, entityFqn: String, dtoFqn: String): List<PsiClass> {
        return MapStructSearch.getInstance(project)
            .findMapStructMappers(scope)
            .filter {
                findMapperMethod(it, entityFqn, dtoFqn, true) != null
                        || findMapperMethod(it, entityFqn, dtoFqn, false) != null
            }
    }

    fun findMapperMethod(mapperClass: PsiClass,
                         entityFqn: String,
                         dtoFqn: String,
                         isEntityToDto: Boolean,
                         updateMethodType: UpdateMethodType? = null,
                         wrapType: ExpressionCompletionProvider.WrapType? = null): PsiMethod? {
        return mapperClass.allMethods.firstOrNull { m ->
            val parameterList = m.parameterList
            if (updateMethodType != null) {
                if (parameterList.parametersCount != 2) {
                    return@firstOrNull false
                }

                val isIgnoreNullValue = m.isIgnoreNullValue()
                if ((updateMethodType == UpdateMethodType.WITH_NULL && isIgnoreNullValue) ||
                    (updateMethodType == UpdateMethodType.IGNORE_NULL && !isIgnoreNullValue)) {
                    return@firstOrNull false
                }

                // If either parameter type cannot be turned into an Fqn, the method is rejected.
                val param1 = parameterList.getParameter(0)?.type?.let{ Fqn.ofType(it, m, mapperClass) } ?: return@firstOrNull false
                val param2 = parameterList.getParameter(1)?.type?.let{ Fqn.ofType(it, m, mapperClass) } ?: return@firstOrNull false
                return@firstOrNull isTypesEqual(wrapType, dtoFqn, param1) && isTypesEqual(wrapType, entityFqn, param2) ||
                        isTypesEqual(wrapType, entityFqn, param1) && isTypesEqual(wrapType, dtoFqn, param2)
            } else {
                val parameters = parameterList.parameters.filter { it.hasAnnotation(CONTEXT_FQN).not() }
                if (parameters.size != 1) {
                    return@firstOrNull false
                }

                val parameterType = parameters[0].type?.let{ Fqn.ofType(it, m, mapperClass) }
                if (parameterType == null) {
                    return@firstOrNull false
                }

                // isEntityToDto picks the direction. True expects the entity as parameter and the
                // DTO as return type, and false swaps them.
                val parameterTypeFqn = if (isEntityToDto) entityFqn else dtoFqn
                if (!isTypesEqual(wrapType, parameterTypeFqn, parameterType)) {
                    return@firstOrNull false
                }

                val returnType = m.returnType?.let { Fqn.ofType(it, m, mapperClass) }
                val returnTypeFqn = if (isEntityToDto) dtoFqn else entityFqn
                return@firstOrNull returnType != null && isTypesEqual(wrapType, returnTypeFqn, returnType)
            }
        }
    }

    private fun PsiMethod.isIgnoreNullValue() = getNullValuePropertyMappingStrategy() == NullPropertyMappingStrategy.IGNORE

    fun PsiMethod.getNullValuePropertyMappingStrategy(): NullPropertyMappingStrategy? {
        val beanMappingAnn = getAnnotation(BEAN_MAPPING_ANNOTATION_FQN) ?: return null
        val enumStringValue = StudioAnnotationUtil.getEnumStringValue(beanMappingAnn, NULL_PROPERTY_MAPPING_STRATEGY_KEY) ?: return null
        return NullPropertyMappingStrategy.valueOf(enumStringValue)
    }

    /**
     * Without a wrap type, the full external name must match. With one, the type needs exactly one
     * generic argument, its class name must equal the wrap's, and that argument must equal
     * innerTypeFqn. Example: wrap class W matches W<com.x.Dto> when innerTypeFqn is com.x.Dto.
     */
    private fun isTypesEqual(externalWrapType: ExpressionCompletionProvider.WrapType?, innerTypeFqn: String, fqn: Fqn): Boolean {
        return if (externalWrapType == null) {
            innerTypeFqn == fqn.externalFullName
        } else {
            fqn.generics.size == 1 &&
                    externalWrapType.className == fqn.className &&
                    innerTypeFqn == fqn.generics[0].externalFullName
        }
    }

    /**
     * Runs inside EntityUtil.ra. For each project mapper it takes the first directly implemented
     * interface that isGenericMapper accepts, then returns the distinct qualified names.
     */
    fun findGenericMapperInterfaces(project: Project): List<String> {
        return EntityUtil.ra(Computable {
            val instance = MapStructSearch.getInstance(project)
            val mappers = instance
                .findMapStructMappers(GlobalSearchScope.projectScope(project))
                .mapNotNull { cls -> cls.interfaces.firstOrNull { isGenericMapper(it) } }
            mappers.distinct().mapNotNull { it.qualifiedName }
        })
    }

    /**
     * Accepts interfaces with exactly two type parameters, read in the order DTO, entity, that
     * declare a one-argument method converting one into the other, for example M<D, E> with E
     * toEntity(D d). Only the interface's own methods are checked, and types are compared by the
     * type parameter names as text.
     */
    private fun isGenericMapper(psiClass: PsiClass): Boolean {
        if (psiClass.isInterface.not()) {
            return false
        }
        val wildcardParameters = psiClass.typeParameters
        if (wildcardParameters.size != 2) {
            return false
        }

        val dtoWildcard = wildcardParameters[0].name
        val entityWildcard = wildcardParameters[1].name
        return psiClass.methods.any {
            it.parameterList.parametersCount == 1
                    && ((it.parameterList.parameters[0].type.canonicalText == dtoWildcard
                            && it.returnType?.presentableText == entityWildcard)
                        || (it.parameterList.parameters[0].type.canonicalText == entityWildcard
                            && it.returnType?.presentableText == dtoWildcard))
        }
    }

    fun hasToAggregateReferenceMapping(mapperClass: PsiClass): Boolean {
        return findAggregateReferenceMapping(mapperClass, false) != null
    }

    fun hasFromAggregateReferenceMapping(mapperClass: PsiClass): Boolean {
        return findAggregateReferenceMapping(mapperClass, true) != null
    }

    /**
     * from=true looks for a method AggregateReference<?, Id> to Id, and from=false looks for Id to
     * AggregateReference<?, Id>. Methods without exactly one parameter are skipped. The id type is
     * compared as a PsiType with the reference's second type argument.
     */
    fun findAggregateReferenceMapping(mapperClass: PsiClass, from: Boolean): PsiMethod? {
        return mapperClass.methods.find { method ->
            val parameterType = method.parameterList.parameters.singleOrNull()?.type ?: return@find false
            val returnType = method.returnType ?: return@find false
            val possibleAggRef = if (from) parameterType else returnType
            val idType = if (from) returnType else parameterType
            val aggregateReferenceIdType = asAggregateReference(possibleAggRef)?.parameters?.getOrNull(1) ?: return@find false
            idType == aggregateReferenceIdType
        }
    }

    private fun asAggregateReference(type: PsiType): PsiClassType? {
        return (type as? PsiClassType)
            ?.takeIf { it.fqnWithoutGenerics() == "org.springframework.data.jdbc.core.mapping.AggregateReference" }
    }

    /**
     * Reads the configured policy from the project settings and emits a ReportingPolicy constant
     * reference by its enum name.
     */
    private fun getUnmappedTargetPolicyFqn(project: Project): String {
        val policyType = JpaPluginProjectConfig.getInstance(project).state.unmappedTargetPolicy
        return "$REPORTING_POLICY_FQN.${policyType.name}"
    }

    /**
     * In findMapperMethod, any non-null value requires a two-parameter update method, and ANY
     * ignores the null-value strategy.
     */
    enum class UpdateMethodType {ANY, WITH_NULL, IGNORE_NULL}
}
