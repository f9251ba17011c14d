/*
 * Generates new mapper classes, or extends existing ones, to convert between an entity and a DTO,
 * either as MapStruct mapper declarations or as hand-written methods when the mapping type is
 * Custom. create and updateExistsClass first store the mapper and DTO models in lateinit fields
 * that every later step reads. The Custom path then builds method bodies by walking DTO attributes
 * recursively. The MapStruct path instead adds mapping methods, the mapper annotation, uses and
 * post-processing inside one write command. The language-specific source text and PSI edits come
 * from abstract members supplied by implementations registered through the HLanguageService
 * provider in the companion.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.util.isNullable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiMember
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.AmplicodeTemplate
import com.telsaria.ampintellij.util.CommonClassFqn
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.generateRecursiveSequence
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.NullPropertyMappingStrategy
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.action.creation.repository.EntityOwner
import com.telsaria.ampjpb.action.creation.repository.ExistingBeanAndDtoLinkedAttributes
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.JdbcAttributeModel
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.model.isAggregateReference
import com.telsaria.ampjpb.pojo.PojoBean
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.isClass
import com.telsaria.ampjpb.util.uniqueMethodName
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.ClassUtil
import com.intellij.lang.java.JavaLanguage
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.getContainingUFile
import org.jetbrains.uast.toUElement
import kotlin.sequences.Sequence

fun EntityAttribute.isNullable(project: Project? = null): Boolean {
    // Returns false whenever no PSI member can be resolved, for example for a model attribute when
    // no project is given.
    val member = asPsiMember(project)
    if (member != null)
        return member.isNullable()
    return false
}

fun EntityAttribute.asPsiMember(project: Project? = null): PsiMember? {
    // A PSI attribute yields its member directly. A model attribute is looked up by entity FQN and
    // field name, also searching superclasses because of the true flag. Any other kind of
    // attribute, or a missing project or memberRef, gives null.
    if (this is EntityAttributePsi) {
        return this.member
    } else if (this is EntityAttributeModel && project != null) {
        this.memberRef?.let {
            val pc = ClassFinder.findClass(project, it.entityFqn)
            return pc?.findFieldByName(it.attrName, true)
        }
    }
    return null
}

abstract class MapperCreator(val project: Project) : HLanguageService {

    /**
     * Both fields are assigned by create, updateExistsClass, updateModels or updateDtoModel.
     * Reading them earlier, including indirectly through contextClassName or the defaults of
     * getMethodName, throws UninitializedPropertyAccessException.
     */
    protected lateinit var dtoModel: AttributesOwner
    protected lateinit var mapperModel: MapperModel

    /**
     * Returns the mapper class, or null when no file or class could be produced. Any exception is
     * posted as an ExceptionEvent and swallowed, so callers only ever see null.
     */
    fun create(newMapperInfo: NewMapperInfo, mapperModel: MapperModel, dtoModel: AttributesOwner): PsiClass? {
        this.dtoModel = dtoModel
        this.mapperModel = mapperModel
        try {
            val targetDirectory = DirectoryUtil.findOrCreatePackageDirectory(newMapperInfo.rootDirectory, newMapperInfo.packageName)
            if (mapperModel.mapperInfo.mappingType == DtoMappingType.Custom) {
                // For Custom mappings an existing file in the target package is reused when its
                // name matches the class name ignoring case, so ownermapper.kt matches
                // OwnerMapper; only when none matches is a new file created.
                val mapperFile = targetDirectory.children.filterIsInstance<PsiFile>().find { it.virtualFile.nameWithoutExtension.equals(mapperModel.className, true) }
                    ?: createMapperFile(mapperModel.className, targetDirectory) ?: return null
                val mapperClass = (mapperFile as? PsiClassOwner)?.classes?.firstOrNull()
                write(project) {
                    addCustomMethods(mapperFile, mapperClass, mapperModel.defaultMethods)
                }
                // The file's first class is read again after the write; it is null for a file that
                // holds no class.
                return (mapperFile as? PsiClassOwner)?.classes?.firstOrNull()
            }

            // The MapStruct path always creates a new file. A null here means the file could not
            // be created or contains no class.
            val mapperPsi = createMapperClass(mapperModel.className, targetDirectory) ?: return null

            initMapStructClass(mapperPsi, newMapperInfo.parentFqn)

            return mapperPsi
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create mapper: '${mapperModel.className}'", e).post(project)
            return null
        }
    }

    private fun initMapStructClass(mapperClass: PsiClass, parentFqn: String?) {
        // Runs as a single command in this order: optional parent, mapping methods, mapper
        // annotation, uses, and then post-processing with justCreated set to true.
        WriteCommandAction.runWriteCommandAction(mapperClass.project) {
            parentFqn?.let { addParent(mapperClass, it) }
            addMapStructMethods(mapperClass, mapperModel.defaultMethods)
            addMapperAnnotation(mapperClass)
            addUses(mapperClass)
            postProcessClass(mapperClass, true)
        }
    }

    open fun updateExistsClass(mapperClass: PsiClass, mapperModel: MapperModel, dtoModel: AttributesOwner): PsiClass? {
        this.dtoModel = dtoModel
        this.mapperModel = mapperModel
        WriteCommandAction.runWriteCommandAction(mapperClass.project) {
            if (mapperModel.mapperInfo.mappingType == DtoMappingType.Custom) {
                // The UAST source PSI is preferred so that the file holding the actual source is
                // edited; the class's own containingFile is the fallback.
                val mapperFile = mapperClass.toUElement()?.getContainingUFile()?.sourcePsi ?: mapperClass.containingFile
                addCustomMethods(mapperFile, mapperClass, mapperModel.defaultMethods)
            } else {
                addUses(mapperClass)
                addMapStructMethods(mapperClass, mapperModel.defaultMethods)
                postProcessClass(mapperClass, false)

                val psiDocumentManager = PsiDocumentManager.getInstance(mapperClass.project)

                // Without a document the lambda returns early and skips reformatting, but the
                // method still returns the class.
                val document = psiDocumentManager.getDocument(mapperClass.containingFile) ?: return@runWriteCommandAction
                // Pending PSI changes must be flushed to the document before reformatting, or the
                // document stays blocked by the postponed operations.
                psiDocumentManager.doPostponedOperationsAndUnblockDocument(document)

                // Only a writable navigation element is reformatted, so read-only sources are left
                // as they are.
                mapperClass.navigationElement.takeIf { it.isWritable }?.let {
                    CodeStyleManager.getInstance(mapperClass.project).reformat(it)
                }
            }

        }
        return mapperClass
    }

    /**
     * Lets callers that use the helpers without create or updateExistsClass set the lateinit state
     * first.
     */
    fun updateModels(mapperModel: MapperModel, dtoModel: AttributesOwner) {
        this.mapperModel = mapperModel
        this.dtoModel = dtoModel
    }

    fun updateDtoModel(dtoModel: AttributesOwner) {
        this.dtoModel = dtoModel
    }

    /**
     * Returns only the methods actually added. TO_DTO maps entity to DTO using the DTO model's
     * attributes. TO_ENTITY maps in the opposite direction, using attributes rebuilt from the DTO
     * class. UPDATE_WITH_NULL_VALUES is added only when no WITH_NULL update method already exists.
     */
    fun addCustomMethods(mapperFile: PsiFile, mapperClass: PsiClass?, methods: Array<MapperDefaultMethod>): List<PsiMethod> {
        val entityFqn = mapperModel.entityClassFqn
        val dtoFqn = mapperModel.dtoClassFqn
        val createdMethods = mutableListOf<PsiMethod>()
        if (methods.contains(MapperDefaultMethod.TO_DTO)) {
            val expression = addCustomMethodFromAttributes(mapperFile, mapperClass, entityFqn, dtoFqn, dtoModel.attributes, false, defaultMethod = MapperDefaultMethod.TO_DTO)
            if (expression != null) {
                // With no overridden method and no method sequence, getMethodName returns
                // MappingUtil's base name unchanged; the entity FQN serves as the parameter type.
                addCustomMethod(mapperFile, mapperClass, entityFqn, dtoFqn, getMethodName(null, null, false, entityFqn), expression, defaultMethod = MapperDefaultMethod.TO_DTO)?.let(createdMethods::add)
            }
        }
        if (methods.contains(MapperDefaultMethod.TO_ENTITY)) {
            // If either FQN fails to resolve, the list built so far is returned, which skips this
            // kind and every later kind, including the update method.
            val entityClass = Fqn.ofFullName(entityFqn).toPsiClass(project) ?: return createdMethods
            val dtoClass = Fqn.ofFullName(dtoFqn).toPsiClass(project) ?: return createdMethods
            val dtoBeanClass = PojoBeanFactory.getBean(dtoClass)

            val flatAttributes = dtoModel.attributes.filter { it.subDtoType == SubDtoType.FLAT }
            // The attributes are the DTO bean's attributes linked against the entity class, plus
            // the flat attributes turned back into entity-side paths by getRevertFlatAttribute.
            val dtoLinkedAttributes = ExistingBeanAndDtoLinkedAttributes(dtoBeanClass, entityClass, false).attributes + getRevertFlatAttribute(flatAttributes, dtoBeanClass)

            val expression = addCustomMethodFromAttributes(mapperFile, mapperClass, dtoFqn, entityFqn, dtoLinkedAttributes, true, defaultMethod = MapperDefaultMethod.TO_ENTITY)
            if (expression != null) {
                addCustomMethod(mapperFile, mapperClass, dtoFqn, entityFqn, getMethodName(null, null, true, dtoFqn), expression, defaultMethod = MapperDefaultMethod.TO_ENTITY)?.let(createdMethods::add)
            }
        }
        if (methods.contains(MapperDefaultMethod.UPDATE_WITH_NULL_VALUES) && findMapperMethod(mapperClass, MapStructUtil.UpdateMethodType.WITH_NULL) == null) {
            val entityClass = Fqn.ofFullName(entityFqn).toPsiClass(project) ?: return createdMethods
            val dtoClass = Fqn.ofFullName(dtoFqn).toPsiClass(project) ?: return createdMethods
            val dtoBeanClass = PojoBeanFactory.getBean(dtoClass)

            val dtoLinkedAttributes = ExistingBeanAndDtoLinkedAttributes(dtoBeanClass, entityClass, false).attributes

            // fromOwner becomes the decapitalized DTO simple name, so OwnerDto gives ownerDto, and
            // expressions read from that parameter instead of this.
            val expression = addCustomMethodFromAttributes(mapperFile, mapperClass, dtoFqn, entityFqn, dtoLinkedAttributes, true, fromOwner = Fqn.ofFullName(dtoFqn).className.decapitalize(), defaultMethod = MapperDefaultMethod.UPDATE_WITH_NULL_VALUES)
            expression?.let {
                val mapperMethodUpdateWithNullPattern = JpaPluginProjectConfig.getInstance(project).state.mapperMethodUpdateWithNullPattern
                // The name comes from the configured pattern, with a null collection type, so no
                // pluralization is applied.
                val methodName = createMethodName(mapperMethodUpdateWithNullPattern, mapperModel.dtoClassName, mapperModel.entityClassName, null)
                addCustomMethod(mapperFile, mapperClass, dtoFqn, entityFqn, methodName, it, defaultMethod = MapperDefaultMethod.UPDATE_WITH_NULL_VALUES)?.let(createdMethods::add)
            }
        }
        return createdMethods
    }

    // Builds entity-side attributes for flat DTO attributes of the form "association.property"
    private fun getRevertFlatAttribute(attributes: List<DtoAttributeModel>, dtoBeanClass: PojoBean): List<DtoAttributeModel> {
        val result = mutableListOf<DtoAttributeModel>()
        for (atr in attributes) {
            if (atr.subDtoType == SubDtoType.FLAT) {
                // The split uses a limit of 2, so a.b.c becomes a and b.c, and names without a dot
                // are skipped. Example: flat attribute ownerName with unFlatName owner.name
                // becomes, if the DTO bean has ownerName, an attribute named owner with unFlatName
                // ownerName.name.
                val flatParts = atr.unFlatName.split('.', limit = 2).takeIf { it.size == 2 }
                if (flatParts != null) {
                    dtoBeanClass.allAttributes.firstOrNull { it.name == atr.name }?.let { fullEntityAttribute ->
                        val flatAtr = DtoAttributeModel(fullEntityAttribute)
                        flatAtr.subDtoType = SubDtoType.FLAT
                        flatAtr.name = flatParts[0]
                        flatAtr.unFlatName = atr.name + "." + flatParts[1]
                        flatAtr.innerEntitiesFqn.addAll(atr.innerEntitiesFqn)
                        flatAtr.entityFqn = atr.entityFqn
                        result.add(flatAtr)
                    }
                }
            }
        }
        return result
    }

    /**
     * Builds one expression per attribute and pairs it with its attribute, then lets
     * createCustomMethodText assemble the body. Nested DTO attributes recurse with their own
     * attributes and a source variable name from getFromVariableName. The recursion passes no
     * defaultMethod, so nested calls get null.
     */
    private fun addCustomMethodFromAttributes(
        mapperFile: PsiFile,
        mapperClass: PsiClass?,
        fromFqn: String, toFqn: String,
        attributes: List<DtoAttributeModel>,
        toEntity: Boolean,
        fromOwner: String = "this",
        defaultMethod: MapperDefaultMethod? = null,
        currentDepth: Int = 0
    ): GenerationExpression? {
        // Limits recursion into nested DTOs
        if (currentDepth > 3) {
            // Depths 0 to 3 are built; a call at depth 4 returns null, and the caller then falls
            // back to createAttributeExpression for that attribute.
            return null
        }
        // Without a mapper class, the file's top-level children that UAST sees as methods are used
        // instead. The sequence is lazy and is consumed only by the to-DTO flat helper.
        val methods =
            (mapperClass?.allMethods ?: mapperFile.children)
                .asSequence()
                .mapNotNull { it.toUElement(UMethod::class.java)?.javaPsi }
        val params = attributes.map {
            val attributeFqn = it.entityFqn
            val dtoFqn = it.dtoFqn

            val methodText: GenerationExpression =
                if (it.subDtoType != null) {
                    when (it.subDtoType) {
                        SubDtoType.NEW_CLASS, SubDtoType.NEW_NESTED_CLASS, SubDtoType.EXIST_CLASS -> {
                            // A nested mapping needs both the entity-side and the DTO-side FQN;
                            // without them the attribute is mapped as a plain expression.
                            if (attributeFqn != null && dtoFqn != null) {
                                val fromLocName =
                                    getFromVariableName(
                                        it,
                                        fromFqn,
                                        it.attribute.collectionType,
                                        fromOwner,
                                        mapperClass
                                    )
                                // A null result, caused by the depth limit or by
                                // createCustomMethodText, is replaced by the plain attribute
                                // expression, which createCustomMethodCall then wraps.
                                val innerMethodName = addCustomMethodFromAttributes(
                                    mapperFile,
                                    mapperClass,
                                    attributeFqn,
                                    dtoFqn,
                                    it.attributes,
                                    toEntity,
                                    fromLocName,
                                    currentDepth = currentDepth + 1
                                ) ?: createAttributeExpression(
                                    it,
                                    fromFqn,
                                    it.attribute.collectionType,
                                    fromOwner,
                                    mapperClass
                                )
                                createCustomMethodCall(
                                    it,
                                    fromFqn,
                                    innerMethodName,
                                    it.attribute.collectionType,
                                    fromOwner,
                                    mapperClass
                                )
                            } else {
                                createAttributeExpression(
                                    it,
                                    fromFqn,
                                    it.attribute.collectionType,
                                    fromOwner,
                                    mapperClass
                                )
                            }
                        }

                        // Each direction has its own flat helper. When that helper returns null,
                        // the plain attribute expression is used.
                        SubDtoType.FLAT -> {
                            (if (toEntity) {
                                createToEntityFlatExpressionMethod(it, fromFqn, it.attribute.collectionType)
                            } else {
                                createToDtoFlatExpressionMethod(mapperClass, methods, it)
                            }) ?: createAttributeExpression(
                                it,
                                fromFqn,
                                it.attribute.collectionType,
                                fromOwner,
                                mapperClass
                            )
                        }

                        SubDtoType.ID, null -> {
                            createAttributeExpression(
                                it,
                                fromFqn,
                                it.attribute.collectionType,
                                fromOwner,
                                mapperClass
                            )

                        }
                    }
                } else {
                    createAttributeExpression(
                        it,
                        fromFqn,
                        it.attribute.collectionType,
                        fromOwner,
                        mapperClass
                    )
                }
            // Keeping the attribute with its expression lets createCustomMethodText match each
            // expression to the property it sets.
            methodText to it
        }

        return createCustomMethodText(
            mapperFile, mapperClass, fromFqn, toFqn, params, toEntity, fromOwner, defaultMethod = defaultMethod
        )
    }

    /**
     * The abstract members below supply language-specific source text and PSI edits; the code in
     * this class only combines their results.
     */
    protected abstract fun createAttributeExpression(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass? = null
    ): GenerationExpression

    protected abstract fun getFromVariableName(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass? = null
    ): String

    protected abstract fun createCustomMethodCall(
        atr: DtoAttributeModel,
        fromFqn: String,
        methodText: GenerationExpression,
        collectionType: Datatypes.CollectionDatatype?,
        fromOwner: String = "this",
        mapperClass: PsiClass? = null
    ): GenerationExpression

    protected abstract fun createToDtoFlatExpressionMethod(
        mapperClass: PsiClass?,
        methods: Sequence<PsiMethod>,
        attr: DtoAttributeModel
    ): GenerationExpression?

    protected abstract fun createToEntityFlatExpressionMethod(
        attr: DtoAttributeModel,
        fromFqn: String,
        collectionType: Datatypes.CollectionDatatype?
    ): GenerationExpression?

    protected abstract fun createCustomMethodText(
        mapperFile: PsiFile,
        mapperClass: PsiClass?,
        fromFqn: String,
        toFqn: String,
        params: List<Pair<GenerationExpression, DtoAttributeModel>>,
        toEntity: Boolean,
        fromOwner: String = "this",
        defaultMethod: MapperDefaultMethod? = null
    ): GenerationExpression?

    protected abstract fun addCustomMethod(mapperFile: PsiFile, mapperClass: PsiClass?, fromFqn: String, toFqn: String, functionName: String, bodyText: GenerationExpression, defaultMethod: MapperDefaultMethod? = null): PsiMethod?

    private fun addMapStructMethods(mapperClass: PsiClass, defaultMethods: Array<MapperDefaultMethod>) {
        // Mapping infos are built once for the DTO-to-entity direction and then reused for
        // entity-to-DTO. Every requested method is added when it is missing or when explicit
        // mapping infos exist, and an existing method is passed on as the one to override.
        val sourceDtoTargetEntityAttrs = MapStructUtil.getSourceDtoTargetEntityListRecursively(project, dtoModel.attributes)
        val sourceEntityTargetDtoAttrs = sourceDtoTargetEntityAttrs.map {
            // Example: an ID-type attribute with unFlatName owner.id whose attribute is an
            // aggregate reference gets a MappingInfo with a null target and an expression from
            // getMappingExpressionText, and the to-DTO flat helper is run for it on this class.
            if (it.model?.subDtoType == SubDtoType.ID &&
                it.model.unFlatName.contains('.') &&
                it.model.attribute.isAggregateReference
            ) {
                val method = MapStructUtil.getMappingExpressionText(mapperModel, it.model)
                val methods = mapperClass.allMethods
                createToDtoFlatExpressionMethod(mapperClass, methods.asSequence(), it.model)
                MapStructUtil.MappingInfo(null, it.source, it.model, false, method)
            } else {
                MapStructUtil.MappingInfo(it.target, it.source, it.model)
            }
        }

        // Null for single-object mappers; otherwise it is derived from the wrap type's class name.
        val collectionType = mapperModel.wrapType?.let { Datatypes.CollectionDatatype.getByClassname(it.className) }
        // The false flag selects the DTO-to-entity direction, matching the isEntityToDto argument
        // used by the method dialog.
        var dtoToEntityMethod = MapStructUtil.findMapperMethod(mapperClass, mapperModel.entityClassFqn, mapperModel.dtoClassFqn, false, null, mapperModel.wrapType)

        if (defaultMethods.contains(MapperDefaultMethod.TO_ENTITY)) {
            if (dtoToEntityMethod == null || sourceDtoTargetEntityAttrs.isNotEmpty()) {
                // The created method replaces the lookup result. Its name is later passed as
                // firstMethodName to the to-DTO and update methods; if TO_ENTITY is not requested,
                // the lookup result is kept.
                dtoToEntityMethod = addMapStructMethod(
                    mapperModel.dtoClassFqn, mapperModel.entityClassFqn, collectionType, mapperClass, sourceDtoTargetEntityAttrs,
                    overriddenMethod = dtoToEntityMethod
                )
                val classesAggregateReference = getAggregateReferenceDtoAttributes(dtoModel.attributes)
                if (classesAggregateReference.isNotEmpty()) {
                    mapperClass.addToAggregateReferenceMapperToPostProcess(classesAggregateReference)
                }
            }
            // An ID-level aggregate reference needs the to-aggregate-reference helper, which is
            // queued only when the mapper has no such mapping yet.
            if (dtoModel.hasIdAggregateReferenceAttribute()){
                if (!MapStructUtil.hasToAggregateReferenceMapping(mapperClass)){
                    mapperClass.addToAggregateReferenceMapperToPostProcess()
                }
            }
        }

        if (defaultMethods.contains(MapperDefaultMethod.TO_DTO)) {
            val entityToDtoMethod = MapStructUtil.findMapperMethod(mapperClass, mapperModel.entityClassFqn, mapperModel.dtoClassFqn, true, null, mapperModel.wrapType)
            if (entityToDtoMethod == null || sourceEntityTargetDtoAttrs.isNotEmpty()) {
                val classesAggregateReference = getAggregateReferenceDtoAttributes(dtoModel.attributes)
                addMapStructMethod(
                    mapperModel.entityClassFqn, mapperModel.dtoClassFqn, collectionType, mapperClass, sourceEntityTargetDtoAttrs,
                    firstMethodName = dtoToEntityMethod?.name, isNotFirst = true, overriddenMethod = entityToDtoMethod,
                    contextFqn = if (classesAggregateReference.isNotEmpty()) contextClassName else null
                )
                if (classesAggregateReference.isNotEmpty()) {
                    mapperClass.addAggregateReferenceMapperWithContextToPostProcess(classesAggregateReference)
                }
            }
            if (dtoModel.hasIdAggregateReferenceAttribute()){
                if (!MapStructUtil.hasFromAggregateReferenceMapping(mapperClass)){
                    mapperClass.addFromAggregateReferenceMapperToPostProcess()
                }
            }
        }

        if (defaultMethods.contains(MapperDefaultMethod.PARTIAL_UPDATE)) {
            val updateMethod = findMapperMethod(mapperClass, MapStructUtil.UpdateMethodType.ANY)
            // Added when no update method exists and the mapper is not wrapped in a collection, or
            // whenever mapping infos exist. Null properties are ignored.
            if ((updateMethod == null && mapperModel.wrapType == null) || sourceDtoTargetEntityAttrs.isNotEmpty()) {
                addMapStructUpdateMethod(null, mapperClass, dtoToEntityMethod?.name, updateMethod, NullPropertyMappingStrategy.IGNORE)
            }
        }
        if (defaultMethods.contains(MapperDefaultMethod.UPDATE_WITH_NULL_VALUES)){
            val updateMethod = findMapperMethod(mapperClass, MapStructUtil.UpdateMethodType.WITH_NULL)
            if ((updateMethod == null && mapperModel.wrapType == null) || sourceDtoTargetEntityAttrs.isNotEmpty()) {
                // Prefers an existing update method of any kind as the first method, falling back
                // to the DTO-to-entity method. A null strategy is passed for this variant.
                val firstUpdateMethod = MapStructUtil.findMapperMethod(mapperClass, mapperModel.entityClassFqn, mapperModel.dtoClassFqn, false, MapStructUtil.UpdateMethodType.ANY) ?: dtoToEntityMethod
                addMapStructUpdateMethod(null, mapperClass, firstUpdateMethod?.name, updateMethod, nullPropertyMappingStrategy = null)
            }
        }
        addAfterMappingMethodIfNeeded(mapperClass)
    }

    /**
     * Flattens nested attributes depth first, children before their parent. Depths 0 to 2 descend
     * into children; attributes at depth 3 are kept, but their children are not visited. Only
     * nested DTO types that are neither ID nor FLAT, and whose attribute is a JDBC aggregate
     * reference, are kept.
     */
    private fun getAggregateReferenceDtoAttributes(
        attributes: List<DtoAttributeModel>,
        childOfCollection: Boolean = false,
        currentDepth: Int = 0
    ): List<DtoAttributeModel> {
        // This mutates the models: each attribute records whether its parent is a collection, and
        // createContextClass reads that flag to pluralize and wrap fields.
        attributes.forEach { it.childOfCollection = childOfCollection }
        return attributes
            .flatMap {
                if (currentDepth > 2) {
                    listOf(it)
                } else {
                    getAggregateReferenceDtoAttributes(
                        it.attributes,
                        it.attribute.collectionType != null,
                        currentDepth + 1
                    ) + it
                }


            }.filter {
                it.subDtoType != null &&
                        it.subDtoType != SubDtoType.ID &&
                        it.subDtoType != SubDtoType.FLAT &&
                        ((it.attribute as? JdbcAttributePsi)?.isAggregateReference == true
                                || (it.attribute as? JdbcAttributeModel)?.isAggregateReference == true)
            }
    }

    private fun findMapperMethod(mapperClass: PsiClass?, updateMethodType: MapStructUtil.UpdateMethodType? = null): PsiMethod? {
        // Looks up a DTO-to-entity method of the given update kind. A null mapper class gives
        // null.
        return mapperClass?.let { MapStructUtil.findMapperMethod(it, mapperModel.entityClassFqn, mapperModel.dtoClassFqn, false, updateMethodType) }
    }

    private fun AttributesOwner.hasIdAggregateReferenceAttribute(): Boolean {
        // Walks every nested level. Only attributes that are plain or ID, have no dot in
        // unFlatName, and are JdbcAttributePsi aggregate references make this true.
        return generateRecursiveSequence(attributes.asSequence()) { it.attributes.asSequence() }
            .filter { (it.subDtoType == null || it.subDtoType == SubDtoType.ID) && !it.unFlatName.contains('.') }
            .map { it.attribute }
            .filterIsInstance<JdbcAttributePsi>()
            .any { it.isAggregateReference }
    }

    abstract fun addMissingMappings(dtoModel: AttributesOwner, mapperMethod: PsiMethod): PsiMethod?

    abstract fun addAfterMappingMethod(mapperClass: PsiClass, entityAttr: EntityAttribute)

    /**
     * The companion serves as the HLanguageService provider for MapperCreator, and its two
     * constants name the aggregate-reference helper methods.
     */
    companion object : HLanguageService.Provider<MapperCreator>(MapperCreator::class.java) {
        const val MAP_FROM_AGGREGATE_REFERENCE_METHOD_NAME = "mapFromAggregateReference"
        const val MAP_TO_AGGREGATE_REFERENCE_METHOD_NAME = "mapToAggregateReference"
    }

    protected abstract fun PsiClass.addFromAggregateReferenceMapper()
    protected abstract fun PsiClass.addToAggregateReferenceMapper()
    protected abstract fun PsiClass.addFromAggregateReferenceMapperToPostProcess()
    protected abstract fun PsiClass.addToAggregateReferenceMapperToPostProcess()
    protected abstract fun PsiClass.addAggregateReferenceMapperWithContextToPostProcess(classesAggregateReference: List<DtoAttributeModel>)
    protected abstract fun PsiClass.addToAggregateReferenceMapperToPostProcess(classesAggregateReference: List<DtoAttributeModel>)

    /**
     * The text ends in a line comment, so whatever is inserted after it on the same line becomes
     * part of that comment; a line break must follow it.
     */
    protected val unuseSuppressAnnotation get() =
        "@SuppressWarnings(\"unused\") " +
                "// Generated by Amplicode. Used in implementation"



    /**
     * Example: a DTOModel named OwnerDto gives OwnerDtoLoadedContext. Any other model kind gives
     * null, which makes createContextClass return null.
     */
    val contextClassName: String? get() = when {
        dtoModel is DTOModel -> (dtoModel as? DTOModel)?.className
        dtoModel is ExistingBeanAndDtoLinkedAttributes -> (dtoModel as? ExistingBeanAndDtoLinkedAttributes)?.dtoName
        else -> null
    }?.let { "${it}LoadedContext" }



    abstract fun addMapStructMethod(
        fromFqn: String,
        toFqn: String,
        collectionType: Datatypes.CollectionDatatype?,
        mapperClass: PsiClass,
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        firstMethodName: String? = null,
        isNotFirst: Boolean = false,
        overriddenMethod: PsiMethod? = null,
        contextFqn: String? = null,
        offset: Int? = null
    ): PsiMethod?

    abstract fun addMapStructUpdateMethod(
        collectionType: Datatypes.CollectionDatatype?,
        mapperClass: PsiClass,
        firstMethodName: String?,
        overriddenMethod: PsiMethod? = null,
        nullPropertyMappingStrategy: NullPropertyMappingStrategy?,
    )

    abstract fun addMapperAnnotation(mapperClass: PsiClass)

    abstract fun addUses(mapperClass: PsiClass)

    abstract fun addParent(mapperClass: PsiClass, interfaceFqn: String)

    abstract fun createMapperFile(className: String, targetDirectory: PsiDirectory): PsiFile?

    private fun createMapperClass(className: String, targetDirectory: PsiDirectory): PsiClass? = createMapperFile(className, targetDirectory).let { (it as? PsiClassOwner)?.classes?.firstOrNull() }

    abstract fun postProcessClass(mapperClass: PsiClass, justCreated: Boolean)

    /**
     * Uses the record template for Java classes and the data class template otherwise, then adds
     * one field per attribute. Fields that cannot be created are skipped. It returns the class
     * element, not the file.
     */
    fun createContextClass(psiClass: PsiClass, attributes: List<DtoAttributeModel>) : PsiElement? = with(psiClass) {
        val className = contextClassName ?: return null

        val templateName = if (language == JavaLanguage.INSTANCE) "com.telsaria.ampjpb.NewRecord.java" else "com.telsaria.ampjpb.NewDataClass.kt"

        val fqn = Fqn(className, "")
        val createClass = AmplicodeTemplate(project, templateName).createClassOwner(fqn, null)
            ?: return null

        val classElement = createClass.children.firstOrNull { it.isClass() } ?: return null

        val templateClassHelper = TemplateHelper.getInstance(this) ?: return null
        attributes.forEach { atr ->
            val isCollection = atr.attribute.collectionType != null || atr.childOfCollection
            // The name comes from the entity attribute's type, while the field type comes from the
            // DTO attribute. Example: entity type Owner in a collection gives owners, typed as a
            // Collection of the DTO type's FQN.
            val fieldName = atr.attribute.type.className.decapitalize().let { if (isCollection) StringUtil.pluralize(it) else it }
            val filedType =
                when {
                    isCollection -> CommonClassFqn.COLLECTION.by(this) + "<" + atr.type.fqn + ">"
                    else -> atr.type.fqn
                }
            val field = templateClassHelper.createField(fieldName, filedType, "public", this, true, null, !isCollection)
                ?: return@forEach

            templateClassHelper.addFieldToClass(classElement, field)

        }
        return classElement
    }


    /**
     * A ${DTO_NAME} or ${ENTITY_NAME} placeholder is replaced by the class name, pluralized as
     * getPluralName decides. Without the placeholder, the literal Dto or Entity in the pattern is
     * pluralized instead. Example: pattern toDto with a collection type and the pluralize strategy
     * gives toDtos.
     */
    protected fun createMethodName(
        pattern: String,
        dtoClassName: String,
        entityClassName: String,
        collectionType: Datatypes.CollectionDatatype?
    ): String {
        var name = pattern
        name = name.takeIf { it.contains("\${DTO_NAME}") }
            ?.replace("\${DTO_NAME}", getPluralName(dtoClassName, collectionType), false)
            ?: name.replace("Dto", getPluralName("Dto", collectionType), false)
        name = name.takeIf { it.contains("\${ENTITY_NAME}") }
            ?.replace("\${ENTITY_NAME}", getPluralName(entityClassName, collectionType), false)
            ?: name.replace("Entity", getPluralName("Entity", collectionType), false)
        return name
    }

    protected fun createParameterName(classFqn: String, collectionType: Datatypes.CollectionDatatype?): String {
        // Example: com.a.OwnerDto gives ownerDto, which is then pluralized for collections
        // according to the configured strategy.
        return StringUtil.decapitalize(ClassUtil.extractClassName(classFqn)).let { getPluralName(it, collectionType) }
    }

    protected fun addAfterMappingMethodIfNeeded(mapperClass: PsiClass) {
        // Only top-level DTO attributes are checked. An after-mapping method is added for each
        // inverse one-to-one or one-to-many association with a non-blank mappedBy that is mapped
        // to a nested DTO class.
        for (dtoAttr in dtoModel.attributes) {
            val entityAttr = dtoAttr.attribute
            val cardinality = entityAttr.cardinality
            val subDtoType = dtoAttr.subDtoType
            val needAddAfterMapping = (entityAttr.mappingType == EntityAttribute.MappingType.ASSOCIATION)
                    && (cardinality == EntityAttribute.Cardinality.ONE_TO_ONE || cardinality == EntityAttribute.Cardinality.ONE_TO_MANY)
                    && !entityAttr.isOwner
                    && entityAttr.mappedBy?.isNotBlank() == true
                    && (subDtoType == SubDtoType.NEW_CLASS || subDtoType == SubDtoType.NEW_NESTED_CLASS || subDtoType == SubDtoType.EXIST_CLASS)
            if (needAddAfterMapping) {
                addAfterMappingMethod(mapperClass, entityAttr)
            }
        }
    }

    private fun getPluralName(name: String, collectionType: Datatypes.CollectionDatatype?): String {
        // Single values keep their name. For collections, LIKE_SINGLE keeps the name,
        // COLLECTION_TYPE appends the collection's class name, and any other strategy pluralizes,
        // so owner becomes owners.
        if (collectionType == null) {
            return name
        }
        val strategy = JpaPluginProjectConfig.getInstance(project).state.mappingCollectionMethodNamingStrategy
        return when (strategy) {
            ProjectState.MappingCollectionMethodNamingStrategy.LIKE_SINGLE -> name
            ProjectState.MappingCollectionMethodNamingStrategy.COLLECTION_TYPE -> name + collectionType.className
            else -> StringUtil.pluralize(name)
        }
    }

    protected fun PsiMethod.compareParametersWith(fqns: Array<String>): Boolean {
        val firstMethodParams = this.parameterList.parameters
        // Parameter count and order must match exactly, and generics are stripped before
        // comparing, so a parameter of type List<OwnerDto> matches java.util.List.
        if (firstMethodParams.size != fqns.size) return false

        val types = firstMethodParams.map { it.type.fqnWithoutGenerics() }
        return types == fqns.toList()
    }


    protected fun getDtoEntityAttributes(): Sequence<Pair<DtoAttributeModel, EntityAttribute>> {
        // Returns an empty sequence unless the DTO model names an entity FQN that resolves to a
        // class EntityUtil accepts as an entity.
        val dtoModel = this.dtoModel as? EntityOwner ?: return emptySequence()
        val entityFqn = dtoModel.entityFqn ?: return emptySequence()
        val entityPsi = Fqn.ofFullName(entityFqn)?.toPsiClass(project)?.takeIf { EntityUtil.isEntity(it) }
            ?.let { EntityPsi.getInstance(it) } ?: return emptySequence()
        // Keys are the first path segment of each DTO attribute. Duplicates keep the last one, so
        // owner.id and owner.name both map to owner and the later one wins.
        val dtoAttributes = (dtoModel as? AttributesOwner)?.attributes
            ?.associateBy { it.unFlatName.substringBefore('.') }
            ?: return emptySequence()
        val dtoEntityAttributes = entityPsi.attributes.asSequence().mapNotNull { entityAttr ->
            val dtoAttr =  dtoAttributes[entityAttr.name] ?: return@mapNotNull null
            dtoAttr to entityAttr
        }
        return dtoEntityAttributes
    }

    protected fun getFlatToOneAssociationAloneIdAttributes(): Sequence<Pair<DtoAttributeModel, EntityAttribute>> {
        // Keeps pairs where the DTO attribute's path has exactly one dot, the DTO attribute is an
        // id, and the entity attribute is a to-one association.
        val flatToOneAssociationAloneIdAttributes = getDtoEntityAttributes().filter {
            val (dtoAttr, entityAttr) = it
            (dtoAttr.unFlatName.count { c -> c == '.' } == 1
                    && dtoAttr.attribute.isId
                    && entityAttr.mappingType == EntityAttribute.MappingType.ASSOCIATION
                    && (entityAttr.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE || entityAttr.cardinality == EntityAttribute.Cardinality.MANY_TO_ONE))
        }

        if (flatToOneAssociationAloneIdAttributes.none()) {
            return emptySequence()
        }
        val flatAttributesByEntityAttribute = dtoModel.attributes
            .filter { it.subDtoType == SubDtoType.FLAT }
            .groupBy { it.unFlatName.substringBefore('.') }
        // Also requires that exactly one FLAT DTO attribute comes from that association, so a DTO
        // with both owner.id and owner.name as flat attributes drops the pair.
        return flatToOneAssociationAloneIdAttributes.filter { (_, entityAttr) ->
            val flatAttributes = (flatAttributesByEntityAttribute[entityAttr.name] ?: return@filter false)
            return@filter flatAttributes.size == 1
        }
    }

    fun addMissingAttributesMappers(dtoModel: AttributesOwner, mapperMethod: PsiMethod){
        if (dtoModel.hasIdAggregateReferenceAttribute()){
            // Adds both aggregate-reference helpers immediately when they are missing; a method
            // with no containing class changes nothing.
            val mapperClass = mapperMethod.containingClass ?: return
            if (!MapStructUtil.hasToAggregateReferenceMapping(mapperClass)){
                mapperClass.addToAggregateReferenceMapper()
            }
            if (!MapStructUtil.hasFromAggregateReferenceMapping(mapperClass)){
                mapperClass.addFromAggregateReferenceMapper()
            }
        }
    }

    /**
     * Same checks as addMissingAttributesMappers, but the helpers are queued for post-processing
     * instead of being added directly.
     */
    fun addMissingAttributesMappersToPostProcess(dtoModel: AttributesOwner, mapperClass: PsiClass){
        if (dtoModel.hasIdAggregateReferenceAttribute()){
            if (!MapStructUtil.hasToAggregateReferenceMapping(mapperClass)){
                mapperClass.addToAggregateReferenceMapperToPostProcess()
            }
            if (!MapStructUtil.hasFromAggregateReferenceMapping(mapperClass)){
                mapperClass.addFromAggregateReferenceMapperToPostProcess()
            }
        }
    }

    protected fun getMethodName(
        overriddenMethod: PsiMethod?,
        collectionType: Datatypes.CollectionDatatype?,
        toEntity: Boolean,
        paramType: String,
        methods: Sequence<PsiMethod> = emptySequence(),
        entityClassName: String = mapperModel.entityClassName,
        dtoClassName: String = mapperModel.dtoClassName
    ): String {
        // An overridden method keeps its name. Otherwise the MappingUtil base name is made unique
        // among the given methods for the given parameter type.
        return overriddenMethod?.name ?:
            methods.uniqueMethodName(
                MappingUtil.getMethodName(project, entityClassName, dtoClassName, collectionType, toEntity),
                listOf(paramType)
            )
    }


    /**
     * Init statements are placed before the result expression. Example: init val a = x with result
     * a prints as val a = x, a newline, then a; with no init statements only the result is
     * printed.
     */
    class GenerationExpression(
        val resultExpression: String,
        val initExpressions: Collection<String> = emptyList()
    ) {
        val initExpressionsText = initExpressions.joinToString(
            separator = "\n",
            postfix = if (initExpressions.isNotEmpty()) "\n" else "",
        )
        override fun toString(): String {
            return initExpressionsText + resultExpression
        }
    }

}
