/*
 * Generates Java source for MapStruct mapper types through the IntelliJ PSI API. Each method
 * builds Java text as a string, parses it with the PSI element factory, inserts it into the mapper
 * class and shortens fully qualified names. The MapperCreator base class supplies shared state
 * such as mapperModel, dtoModel and contextClassName, plus naming helpers, and drives which
 * overrides run. Some methods insert members right away; others only queue parsed methods in
 * methodsForAddOnPostProcess, and those appear in the class only when postProcessClass runs, which
 * then clears the queue. Custom (non-MapStruct) mapping bodies are assembled as
 * GenerationExpression values: initialization statements plus a result expression.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.amplicodeGeneratingEnv
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampintellij.util.unpluralize
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.MapStructUtil
import com.telsaria.ampjpb.action.creation.mapping.mapstruct.NullPropertyMappingStrategy
import com.telsaria.ampjpb.action.creation.repository.AttributesOwner
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoMappingType
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Datatypes.BasicDatatype
import com.telsaria.ampjpb.model.Datatypes.CollectionDatatype
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.JdbcAttributePsi
import com.telsaria.ampjpb.pojo.JdbcPojoBean
import com.telsaria.ampjpb.pojo.PojoBeanSearch
import com.telsaria.ampjpb.re.ReverseEngineeringHelper
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.findGetter
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.findSetter
import com.telsaria.ampjpb.util.getType
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.uniqueMethodName
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiArrayInitializerMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierListOwner
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.impl.source.tree.java.PsiClassObjectAccessExpressionImpl
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.PsiUtil

/**
 * Java flavour of MapperCreator. Every generated member is created from text against the mapper
 * class (or file) as context, so unqualified names resolve there before shortenClassReferences
 * turns fully qualified names into imports.
 */
class JavaMapperCreator(project: Project) : MapperCreator(project) {
    private val javaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
    private val elementFactory = PsiElementFactory.getInstance(project)
    /**
     * Parsed but not yet inserted members: aggregate-reference converters, context-class lookup
     * methods, flat-collection helper methods and a created context class. The list is shared by
     * all calls on this instance and keeps insertion order; postProcessClass adds every entry to
     * the class and then empties it.
     */
    private val methodsForAddOnPostProcess = mutableListOf<PsiElement>()

    override fun addMapperAnnotation(mapperClass: PsiClass) {
        val mapperAnnotationModel = MapStructUtil.getMapperAnnotationModel(mapperClass.project, mapperModel)
        val mapperAnnotation = elementFactory.createAnnotationFromText(
            JavaAnnotationRenderer().render(mapperAnnotationModel),
            mapperClass
        )
        val annotation = addAnnotation(mapperClass, mapperAnnotation) ?: return
        javaCodeStyleManager.shortenClassReferences(annotation)

        // With the DEFAULT component model there is no injected mapper instance, so a MAPPER
        // constant is added; for className "UserMapper" the field text is "UserMapper MAPPER =
        // org.mapstruct.factory.Mappers.getMapper(UserMapper.class);".
        if (mapperModel.mapStructComponentModel === MapStructComponentModel.DEFAULT) {
            val mapperField = elementFactory.createFieldFromText("""
                ${mapperModel.className} MAPPER = org.mapstruct.factory.Mappers.getMapper(${mapperModel.className}.class);
            """.trimIndent(),
                mapperClass
            )
            val addedField = mapperClass.add(mapperField)
            javaCodeStyleManager.shortenClassReferences(addedField)
        }
    }

    override fun addUses(mapperClass: PsiClass) {
        val mapperAnnotation = mapperClass.getAnnotation("org.mapstruct.Mapper") ?: return
        val currentUsesValue = mapperAnnotation.findDeclaredAttributeValue("uses")
        // An explicit mapperModel.uses list wins; otherwise the referenced mappers come from the
        // DTO attributes. The mapper's own FQN is filtered out so it never lists itself.
        val uses = mapperModel.uses ?: dtoModel.attributes.mapNotNull {
            MapStructUtil.getMapperFqnForMappingAttribute(project, it)
        }.filter {
            it != mapperClass.qualifiedName
        }
        if (uses.isEmpty()) {
            return
        }

        // An existing array value is parsed back into FQNs: a "X.class" expression has type
        // Class<X>, and the first type argument's canonical text is X. Existing entries keep their
        // order and only unseen FQNs are appended. For example, {A.class} merged with [A, B] gives
        // {A.class, B.class}. Any other existing value (absent or a single class) is replaced by
        // the computed list.
        val usesFqnsSet = if (currentUsesValue is PsiArrayInitializerMemberValue) {
            val usesFqns = currentUsesValue.initializers.mapNotNull {
                ((it as? PsiClassObjectAccessExpressionImpl)?.type as? PsiClassType)
                    ?.parameters?.firstOrNull()
                    ?.let { pc -> pc as? PsiClassType }
                    ?.canonicalText
            }.toMutableList()
            val newUses = uses.filter { it !in usesFqns }
            usesFqns.addAll(newUses)
            usesFqns
        } else {
            uses
        }

        // Produces text such as "{com.x.AMapper.class, com.x.BMapper.class}";
        // setDeclaredAttributeValue then replaces the whole uses attribute.
        val usesAnnotationText = usesFqnsSet.joinToString(separator = ", ", prefix = "{", postfix = "}") { "$it.class" }
        val usesValue = PsiElementFactory.getInstance(project)
            .createExpressionFromText(usesAnnotationText, mapperAnnotation)
        mapperAnnotation.setDeclaredAttributeValue("uses", usesValue)
    }

    /**
     * Adds the generic base mapper type parameterized with the DTO first and the entity second,
     * for example "com.x.BaseMapper<com.x.UserDto, com.x.User>". Interfaces get it in extends,
     * classes in implements; if the corresponding list is null, nothing is added.
     */
    override fun addParent(mapperClass: PsiClass, interfaceFqn: String) {
        val fqnWithWildcards = "$interfaceFqn<${mapperModel.dtoClassFqn}, ${mapperModel.entityClassFqn}>"
        val newReferenceElement = JavaPsiFacade.getInstance(project).elementFactory.createReferenceFromText(
            fqnWithWildcards,
            mapperClass
        )
        if (mapperClass.isInterface) {
            mapperClass.extendsList?.add(newReferenceElement)
        } else {
            mapperClass.implementsList?.add(newReferenceElement)
        }
    }

    override fun addMapStructMethod(
        fromFqn: String,
        toFqn: String,
        collectionType: CollectionDatatype?,
        mapperClass: PsiClass,
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        firstMethodName: String?,
        isNotFirst: Boolean,
        overriddenMethod: PsiMethod?,
        contextFqn: String?,
        offset: Int?
    ): PsiMethod? {
        // Interface methods are implicitly abstract, so the modifier is written only for abstract
        // classes.
        val abstractModifier = if (mapperClass.isInterface) "" else "abstract "
        // A collection type wraps both sides; with a List type whose fqn is java.util.List,
        // "com.x.UserDto" becomes "java.util.List<com.x.UserDto>".
        val fromType: String = collectionType?.let { "${it.fqn}<$fromFqn>" } ?: fromFqn
        val returnType: String = collectionType?.let { "${it.fqn}<$toFqn>" } ?: toFqn
        val toEntity = toFqn == mapperModel.entityClassFqn
        val methodName = getMethodName(
            overriddenMethod,
            collectionType,
            toEntity,
            fromType,
            mapperClass.allMethods.asSequence()
        )

        // The optional second parameter carries a MapStruct @Context object named "context", used
        // by the context-based lookup methods generated elsewhere in this class.
        val params = listOfNotNull(
            "$fromType ${createParameterName(fromFqn, collectionType)}",
            contextFqn?.let { "@org.mapstruct.Context $it context" }
        )
        val method = elementFactory.createMethodFromText(
            "$abstractModifier$returnType $methodName(${params.joinToString()});",
            mapperClass
        )
        // With an offset the method goes to that position through TemplateHelper; otherwise it is
        // appended to the end of the class.
        val insertedMethod = addMethod(mapperClass, method, offset) ?: return null
        addMappingMethodAnnotation(
            sourceToTargetAttrs,
            insertedMethod,
            isNotFirst,
            firstMethodName = firstMethodName
        )

        // Mapping to the entity needs the @AfterMapping back-reference linkers. Mapping to the DTO
        // instead needs expression-based @Mapping entries for flattened collection attributes.
        if (toEntity) {
            addAfterMappingMethodIfNeeded(mapperClass)
        } else {
            addMappingByExpressionAnnotation(insertedMethod, mapperClass)
        }

        if (overriddenMethod != null) {
            addOverrideAnnotation(insertedMethod)
        }

        return javaCodeStyleManager.shortenClassReferences(insertedMethod) as? PsiMethod
    }

    /**
     * Inserts right away a null-safe default method that wraps an id into
     * AggregateReference.to(id). MapStruct can pick it up as a conversion method for
     * AggregateReference targets; a null id gives a null reference.
     */
    override fun PsiClass.addToAggregateReferenceMapper() {
        val methodText = """
            default <T, R> org.springframework.data.jdbc.core.mapping.AggregateReference<T, R> mapToAggregateReference(R id) {
                if (id == null) {
                    return null;
                }
                return org.springframework.data.jdbc.core.mapping.AggregateReference.to(id);
            }
        """.trimIndent()
        val psiMethod = elementFactory.createMethodFromText(methodText, this)
        javaCodeStyleManager.shortenClassReferences(add(psiMethod))
    }

    /**
     * Inverse of addToAggregateReferenceMapper, inserted immediately: it unwraps the id through
     * getId() and returns null for a null reference.
     */
    override fun PsiClass.addFromAggregateReferenceMapper() {
        val methodText = """
            default <T, R> R mapFromAggregateReference(org.springframework.data.jdbc.core.mapping.AggregateReference<T, R> aggregateReference) {
                if (aggregateReference == null) {
                    return null;
                }
                return aggregateReference.getId();
            }
        """.trimIndent()
        val psiMethod = elementFactory.createMethodFromText(methodText, this)
        javaCodeStyleManager.shortenClassReferences(add(psiMethod))
    }

    /**
     * Same method text as addToAggregateReferenceMapper, but only queued; it enters the class when
     * postProcessClass runs.
     */
    override fun PsiClass.addToAggregateReferenceMapperToPostProcess() {
        val methodText = """
            default <T, R> org.springframework.data.jdbc.core.mapping.AggregateReference<T, R> mapToAggregateReference(R id) {
                if (id == null) {
                    return null;
                }
                return org.springframework.data.jdbc.core.mapping.AggregateReference.to(id);
            }
        """.trimIndent()
        val psiMethod = elementFactory.createMethodFromText(methodText, this)
        methodsForAddOnPostProcess.add(psiMethod)
    }

    /**
     * Queued counterpart of addFromAggregateReferenceMapper; it is added to the class only in
     * postProcessClass.
     */
    override fun PsiClass.addFromAggregateReferenceMapperToPostProcess() {
        val methodText = """
            default <T, R> R mapFromAggregateReference(org.springframework.data.jdbc.core.mapping.AggregateReference<T, R> aggregateReference) {
                if (aggregateReference == null) {
                    return null;
                }
                return aggregateReference.getId();
            }
        """.trimIndent()
        val psiMethod = elementFactory.createMethodFromText(methodText, this)
        methodsForAddOnPostProcess.add(psiMethod)
    }

    /**
     * For each aggregate-reference DTO attribute, queues a default method turning the nested DTO
     * into an AggregateReference built from the DTO's id getter. The attribute is skipped when it
     * has no PSI member or no dtoFqn, when the DTO class or its id getter is missing, when the id
     * type differs from the attribute's dtoType, or when the PSI type is unknown.
     */
    override fun PsiClass.addToAggregateReferenceMapperToPostProcess(
        classesAggregateReference: List<DtoAttributeModel>
    ) {
        val mapperClass = this
        classesAggregateReference.forEach { atr: DtoAttributeModel ->
            val entityAtr = atr.attribute
            val entityAtrPsi = entityAtr.asPsiMember(mapperClass.project) ?: return@forEach
            // Attributes nested under a collection are treated as collection attributes too, so
            // they also get the inner-entity method below.
            val isCollection = entityAtr.collectionType != null || atr.childOfCollection
            val dtoFqn = atr.dtoFqn ?: return@forEach
            // Simple DTO class name with a lowercase first letter, for example "userDto" for
            // "com.x.UserDto"; it serves as parameter name and as name prefix.
            val dtoName = ClassUtil.extractClassName(dtoFqn).decapitalize()
            // Takes the FQN from its first uppercase character, so nested classes keep their outer
            // class: "com.x.UserDto" gives "userDtoToId", and "com.x.OrderDto.ItemDto" gives
            // "orderDto_ItemDtoToId".
            val dtoMethodName = (dtoFqn.substring(
                dtoFqn.indexOfFirst { it.isUpperCase() }
            ).replace('.', '_')
                ?: atr.dtoClassName)
                ?.decapitalize() + "ToId"
            val pc = ClassFinder.findClass(mapperClass.project, dtoFqn) ?: return@forEach
            val psiField = pc.findGetter("id") ?: return@forEach
            val idGetterType = psiField.getType()?.canonicalText?.let { BasicDatatype.getInstance(it) }
            // The != true check also rejects a null id type, which happens when the getter type
            // cannot be resolved.
            if (idGetterType?.isSame(entityAtr.dtoType) != true) return@forEach

            // The generated converter returns the entity attribute's declared type, typically the
            // AggregateReference type itself, so its generics match the entity field.
            val returnType = entityAtrPsi.getType() ?: return@forEach
            val dtoAggregateText = """
                $unuseSuppressAnnotation
                default ${returnType.canonicalText} $dtoMethodName($dtoFqn dto) {
                    return org.springframework.data.jdbc.core.mapping.AggregateReference.to(dto.${psiField.name}());
                }
            """.trim()
            val psiDtoMethod = elementFactory.createMethodFromText(dtoAggregateText, mapperClass)
            methodsForAddOnPostProcess.add(psiDtoMethod)

            // For collection elements, also queues an abstract MapStruct method that builds the
            // inner entity from one DTO, mapping the DTO into the reference attribute and ignoring
            // id. For example dtoName "itemDto" and inner entity com.x.OrderItem give
            // "itemDtoToOrderItem". The DTO-to-id method above is queued before this check, so it
            // remains queued even when no inner entity FQN exists.
            if (isCollection) {
                val innerEntityFqn = atr.innerEntitiesFqn.firstOrNull() ?: return@forEach
                val innerEntityName = innerEntityFqn.substringAfterLast('.')
                val innerEntityMethodText = """
                    @org.mapstruct.Mapping(source = "$dtoName", target = "${entityAtr.name}")
                    @org.mapstruct.Mapping(target = "id", ignore = true)
                    $innerEntityFqn ${dtoName}To$innerEntityName($dtoFqn $dtoName);
                """.trim()
                val innerEntityPsiMethod = elementFactory.createMethodFromText(
                    innerEntityMethodText,
                    mapperClass
                )
                methodsForAddOnPostProcess.add(innerEntityPsiMethod)
            }
        }
    }

    override fun PsiClass.addAggregateReferenceMapperWithContextToPostProcess(
        classesAggregateReference: List<DtoAttributeModel>
    ) {
        val mapperClass = this
        val contextClassName = contextClassName ?: return
        val contextClass = mapperClass.innerClasses.find { it.name == contextClassName }
            ?: createContextClass(mapperClass, classesAggregateReference)
                ?.also {
                    (it as? PsiClass)?.modifierList?.setModifierProperty(PsiModifier.PUBLIC, false)
                    methodsForAddOnPostProcess.add(it)
                } as? PsiClass
            ?: return
        val idNameHelper = ReverseEngineeringHelper.getInstance(mapperClass.project)

        // Per attribute, this queues two methods: a default lookup method and the abstract
        // entity-to-DTO method it delegates to. They share one name and differ only in parameters.
        classesAggregateReference.forEach { atr: DtoAttributeModel ->
            val entityAtr = atr.attribute
            val entityAtrPsi = entityAtr.asPsiMember(mapperClass.project) ?: return@forEach
            val entityClass = entityAtrPsi.containingClass ?: return@forEach
            val isCollection = entityAtr.collectionType != null
            val entityName = entityAtr.type.className
            val entityFieldName = entityName.decapitalize()
            val name = entityAtr.column ?: entityAtr.name
            // For collections the first parameter is the owning entity (its class name with a
            // lowercase first letter). For single references it is a Java field identifier
            // generated from the column name, or from the attribute name when there is no column.
            val agrFiledName = if (isCollection) entityClass.name?.decapitalize()
            else idNameHelper.generateJavaIdentifier(name, ReverseEngineeringHelper.IdentifierType.FIELD)
            val fqn = entityAtr.type.fqn
            val context = "@org.mapstruct.Context $contextClassName context"
            // The context must expose a getter for this property: "author" for a single Author
            // reference, "authors" for collections. Without that getter the attribute is skipped.
            val contextFieldName = if (isCollection || atr.childOfCollection) {
                StringUtil.pluralize(entityFieldName)
            } else entityFieldName
            val contextGetter = contextClass.findGetter(contextFieldName) ?: return@forEach
            val fieldGetter = "${contextGetter.name}()"
            val paramList = if (isCollection) {
                listOf("${entityClass.qualifiedName} $agrFiledName", context)
            } else {
                val entityAtrType = entityAtrPsi.getType() ?: return@forEach
                listOf("${entityAtrType.canonicalText} $agrFiledName", context)
            }
            // The name is "to" plus the DTO class path from its first uppercase character, for
            // example "toAuthorDto" for com.x.AuthorDto. uniqueMethodName receives the parameter
            // list so the name can be adjusted against existing methods.
            val dtoMethodName = mapperClass.uniqueMethodName("to" + (atr.dtoFqn?.substring(
                    atr.dtoFqn!!.indexOfFirst { it.isUpperCase() }
                )?.replace('.', '_')
                    ?: atr.dtoClassName),
                paramList
            )
            // Collection form: returns null when the context collection is empty; otherwise it
            // streams it, keeps the element whose getId() equals the reference id, and throws from
            // orElseThrow when none matches. For a child of a collection the parameter itself
            // holds the id; otherwise the owning entity's getter for the attribute is called
            // first, and a missing getter skips the attribute.
            val dtoMethodText = if (isCollection || atr.childOfCollection) {
                // The lambda variable is the lowercase first letter of the entity type's class
                // name, for example "a" for Author.
                val fieldName = entityAtr.type.className[0].lowercase()
                val toValName = if (atr.childOfCollection) "" else entityClass.findGetter(entityAtr.name)?.name?.let { ".$it()" } ?: return@forEach

                """
                    $unuseSuppressAnnotation
                    default ${atr.dtoFqn} $dtoMethodName(${paramList.joinToString()}) {
                        if (context.$fieldGetter.isEmpty()) return null;
                        $fqn $entityFieldName = context.$fieldGetter.stream()
                            .filter($fieldName -> $fieldName.getId().equals($agrFiledName$toValName.getId()))
                            .findAny().orElseThrow();

                        return $dtoMethodName($entityFieldName);
                    }
                """.trim()
            } else {
                // Single-reference form: the id getter name comes from the entity class,
                // defaulting to "getId". The generated method returns null for a null reference, a
                // null reference id or a missing context entity, and throws IllegalStateException
                // when the ids differ. fqn is assumed non-null here.
                val idFieldName = ClassFinder.findClass(mapperClass.project, fqn!!)?.let {
                    it.findGetter("id")
                }?.name ?: "getId"
                val idFieldGetter = "$idFieldName()"

                """
                    $unuseSuppressAnnotation
                    default ${atr.dtoFqn} $dtoMethodName(${paramList.joinToString()}) {
                        if ($agrFiledName == null) return null;
                        if ($agrFiledName.getId() == null) return null;
                        
                        $fqn $entityFieldName = context.$fieldGetter;
                        if ($entityFieldName == null) return null;
                        if (!$agrFiledName.getId().equals($entityFieldName.$idFieldGetter)) {
                            throw new java.lang.IllegalStateException("${entityAtr.type.className} ID mismatch: expected " + $agrFiledName.getId() + " but got " + $entityFieldName.$idFieldGetter);
                        }

                        return $dtoMethodName($entityFieldName);
                    }
                """.trim()
            }
            // The default lookup method is queued first; the abstract entity-to-DTO method it
            // calls is queued right after it, and MapStruct implements that one.
            methodsForAddOnPostProcess.add(elementFactory.createMethodFromText(dtoMethodText, mapperClass))

            // adds gap in chain
            methodsForAddOnPostProcess.add(
                elementFactory.createMethodFromText(
                    "${atr.dtoFqn} $dtoMethodName($fqn $entityFieldName);",
                    mapperClass
                )
            )
        }
    }

    /**
     * Inserts a method either at a text offset through TemplateHelper (null when no helper is
     * available) or at the end of the class. Any inserted element that is not a PsiMethod gives
     * null.
     */
    private fun addMethod(mapperClass: PsiClass, method: PsiMethod, offset: Int?): PsiMethod? {
        val newMethod = if (offset != null) {
            TemplateHelper.getInstance(mapperClass)?.addElementToClass(mapperClass, method, offset)
        } else {
            mapperClass.add(method)
        }
        return newMethod as? PsiMethod
    }

    private fun addOverrideAnnotation(method: PsiMethod) {
        val overrideAnnotation = elementFactory.createAnnotationFromText(
            "@Override",
            method
        )

        addAnnotation(method, overrideAnnotation)
    }

    private fun addMappingByExpressionAnnotation(method: PsiMethod, mapperClass: PsiClass) {
        dtoModel.attributes.forEach {
            if (it.subDtoType === SubDtoType.FLAT && it.attribute.collectionType != null) {
                val target = it.name
                val expression = MapStructUtil.getMappingExpressionText(mapperModel, it)
                val annotationModel = AnnotationModel
                    .builder("org.mapstruct.Mapping")
                    .add("target", target)
                    .add("expression", expression)
                    .build()
                val mappingAnnotation = elementFactory.createAnnotationFromText(
                    JavaAnnotationRenderer().render(annotationModel),
                    method
                )
                val mappingPsiAnnotations = addAnnotation(method, mappingAnnotation)
                if (mappingPsiAnnotations != null) {
                    javaCodeStyleManager.shortenClassReferences(mappingPsiAnnotations)
                }
                createToDtoFlatExpressionMethod(mapperClass, mapperClass.allMethods.asSequence(), it)
            }
        }
    }

    /**
     * Builds one local-variable statement reading an attribute from the source object. The result
     * name is the variable, so later code can refer to it.
     */
    override fun createAttributeExpression(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): GenerationExpression {
        // "this" stands for the generated method's own source parameter, whose name comes from
        // createParameterName; any other owner text is used as the receiver unchanged.
        val fromExp = if (fromOwner == "this") createParameterName(fromFqn, collectionType) else fromOwner
        val atrName = atr.attribute.name
        // Uses the real getter found on the source class; failing that, it falls back to a
        // conventional getter name suggested from the attribute name and the PSI type, which
        // matters for booleans. For example attribute "name" yields something like
        // "java.lang.String userName = user.getName();" when the parameter name is "user".
        val getter = project.findLibraryClass(fromFqn)
            ?.let { it.findGetter(atrName, mapperClass)?.name?.let { it + "()" } }
            ?: PropertyUtil.suggestGetterName(atrName, atr.attribute.asPsiMember(project)?.getType()) + "()"
        val varName = createParameterName(fromFqn, null) + atrName.capitalize()
        return GenerationExpression(
            varName,
            listOf("${atr.attribute.type.fqn} $varName = $fromExp.$getter;")
        )
    }

    /**
     * Returns the expression that reads an attribute from the source, such as "user.getName()".
     * For collection sources it returns the parameter name derived from the attribute's entity FQN
     * instead, and falls back to the getter expression when entityFqn is null.
     */
    override fun getFromVariableName(
        atr: DtoAttributeModel,
        fromFqn: String,
        collectionType: CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): String {
        val fromExp = if (fromOwner == "this") createParameterName(fromFqn, collectionType) else fromOwner
        val atrName = atr.attribute.name
        val getter = project.findLibraryClass(fromFqn)
            ?.let { it.findGetter(atrName, mapperClass)?.name?.let { it + "()" } }
            ?: PropertyUtil.suggestGetterName(atrName, atr.attribute.asPsiMember(project)?.getType()) + "()"
        val varFromName = if (collectionType == null) {
            "$fromExp.$getter"
        } else {
            atr.entityFqn?.let {
                createParameterName(it, collectionType)
            }
        } ?: "$fromExp.$getter"
        return varFromName
    }

    /**
     * Builds the body of a hand-written mapping method as a GenerationExpression whose result name
     * is the target variable. It returns null without a mapper class.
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
        if (mapperClass == null) return null
        val fromClass = project.findLibraryClass(fromFqn)
        val toClass = project.findLibraryClass(toFqn)
        val toValName = createParameterName(toFqn, null)
        val initExpression = mutableSetOf<String>()
        // Results and init statements are collected into insertion-ordered sets, so identical
        // calls or shared setup statements are emitted once.
        val result = params.mapTo(mutableSetOf()) { (exp, atr) ->
            val fromCall = if (atr.subDtoType === SubDtoType.FLAT) {
                // A flat attribute's result is split at its first dot, and the first segment is
                // replaced by the source class's getter when one exists. For example
                // "address.city" becomes "getAddress().city"; without a getter the text stays as
                // it was.
                val expParts = exp.resultExpression.split(".", limit = 2)
                fromClass?.let { it.findGetter(expParts[0], mapperClass) }?.let {
                    var expression = "${it.name}()"
                    if (expParts.size > 1) {
                        expression += ".${expParts[1]}"
                    }
                    expression
                } ?: exp.resultExpression
            } else {
                exp.resultExpression
            }
            initExpression.addAll(exp.initExpressions)
            // Toward an entity, each value becomes a setter statement on the target variable, for
            // example "user.setName(x);", using the real setter when found and a suggested name
            // otherwise. Toward a DTO, the value is kept as a constructor argument.
            if (toEntity) {
                val toCall = toClass?.let { it.findSetter(atr.name) }
                    ?.let { "${it.name}($fromCall)" } ?: "${PropertyUtil.suggestSetterName(atr.name)}($fromCall)"
                "$toValName.$toCall;"
            } else {
                fromCall
            }
        }
        // The update variant creates no new instance: setters run on the existing target, which
        // addCustomMethod passes in as a second parameter with the same name.
        val expression = if (defaultMethod == MapperDefaultMethod.UPDATE_WITH_NULL_VALUES) {
            GenerationExpression(toValName, (initExpression + result).toList())
        } else {
            if (toEntity) {
                GenerationExpression(
                    toValName, (
                            initExpression +
                                    listOf("$toFqn $toValName = new $toFqn();") +
                                    result
                            ).toList()
                )
            } else {
                // more than three constructor arguments: put each on its own line
                val resultExpressionText = result.joinToString(
                    separator = ",${if (result.size > 3) "\n" else " "}",
                    prefix = if (result.size > 3) "\n" else " ",
                    postfix = if (result.size > 3) "\n" else " "
                ).let { if (it.isBlank()) "" else it }
                // With up to three arguments they stay inline, for example "new Dto( a, b )"; with
                // no arguments the blank padding collapses to "new Dto()". addCustomMethod
                // reformats the result later.
                GenerationExpression(
                    toValName,
                    (initExpression + listOf("$toFqn $toValName = new $toFqn($resultExpressionText);")).toList()
                )
            }
        }
        return expression
    }

    /**
     * Wraps a GenerationExpression into a public static method: init statements first, then
     * "return <result>;". For UPDATE_WITH_NULL_VALUES the target object comes in as a second
     * parameter. The method is inserted at offset 0 through TemplateHelper, and null is returned
     * when no helper exists or insertion fails; otherwise references are shortened and the code
     * reformatted.
     */
    override fun addCustomMethod(
        mapperFile: PsiFile,
        mapperClass: PsiClass?,
        fromFqn: String,
        toFqn: String,
        functionName: String,
        bodyText: GenerationExpression,
        defaultMethod: MapperDefaultMethod?
    ): PsiMethod? {
        if (mapperClass == null) return null
        val fromValName = createParameterName(fromFqn, null)
        val toValName = createParameterName(toFqn, null)
        val initExp = bodyText.initExpressionsText
        val resultExp = "return ${bodyText.resultExpression};"
        val text = if (defaultMethod == MapperDefaultMethod.UPDATE_WITH_NULL_VALUES) {
            "public static $toFqn $functionName($fromFqn $fromValName, $toFqn $toValName) {\n$initExp$resultExp\n}"
        } else {
            "public static $toFqn $functionName($fromFqn $fromValName) {\n$initExp$resultExp\n}"
        }
        val method = elementFactory.createMethodFromText(
            text,
            mapperFile
        )
        val templateHelper = TemplateHelper.getInstance(mapperFile)
        val result = templateHelper?.addElementToClass(mapperClass, method, 0) ?: return null
        result.shortenReferences()
        result.reformat()
        return result as? PsiMethod
    }

    /**
     * Non-collection attributes pass the element expression through unchanged. Collections become
     * a stream over the source getter, mapped per element by a lambda and collected with
     * getCollectionExpression. The lambda is a block when init statements exist and a plain
     * expression otherwise. Getter lookup here is limited to project sources, and the lambda
     * parameter is named after the element entity FQN, or the source FQN as fallback.
     */
    override fun createCustomMethodCall(
        atr: DtoAttributeModel,
        fromFqn: String,
        methodText: GenerationExpression,
        collectionType: CollectionDatatype?,
        fromOwner: String,
        mapperClass: PsiClass?
    ): GenerationExpression {
        if (collectionType == null) return methodText
        val fromVal = if (fromOwner == "this") createParameterName(fromFqn, collectionType) else fromOwner
        val atrName = atr.attribute.name
        val getter = project.findLibraryClass(fromFqn, GlobalSearchScope.projectScope(project))
            ?.let { it.findGetter(atrName, mapperClass)?.name?.let { it + "()" } }
            ?: PropertyUtil.suggestGetterName(atrName, atr.attribute.asPsiMember(project)?.getType()) + "()"
        val toCollectionExpression = getCollectionExpression(collectionType)
        val lambda = if (methodText.initExpressions.isNotEmpty()) {
            "{\n${methodText.initExpressionsText}return ${methodText.resultExpression};\n}"
        } else {
            methodText.resultExpression
        }
        val innerEntityFqn = atr.entityFqn ?: fromFqn
        val paramName = createParameterName(innerEntityFqn, collectionType)
        val valName = fromVal + atrName.capitalize()

        return GenerationExpression(
            valName,
            listOf(
                "${collectionType.fqn}<${atr.dtoFqn}> $valName = $fromVal." + getter + ".stream()\n.map( $paramName -> $lambda)\n" +
                        "$toCollectionExpression;"
            )
        )
    }

    /**
     * Rebuilds a nested entity from a flattened DTO value; it applies only to FLAT attributes.
     * unFlatName must have two dot-separated parts, for example "author.id", where the first names
     * the entity attribute and the second the field inside the inner entity. It returns null when
     * the inner entity FQN, that field or its setter is missing.
     */
    override fun createToEntityFlatExpressionMethod(
        attr: DtoAttributeModel,
        fromFqn: String,
        collectionType: CollectionDatatype?
    ): GenerationExpression? {
        if (attr.subDtoType !== SubDtoType.FLAT) {
            return null
        }
        val entityFqn = attr.innerEntitiesFqn.firstOrNull() ?: return null
        val (entityAttributeName: String, dtoAttributeName: String) =
            attr.unFlatName.split(".", limit = 2).takeIf { it.size == 2 } ?: return null
        val setter = project.findLibraryClass(entityFqn)?.let {
            it.findFieldByName(dtoAttributeName, true)
        }?.let {
            PropertyUtil.findSetterForField(it)
        }?.name ?: return null

        val entityVarName = Fqn.ofFullName(entityFqn).className.decapitalize()
        val dtoAttrName = entityAttributeName

        // The source getter is looked up for a field named by the first part, in project sources
        // only; the bare name is used when nothing is found.
        val fromInternal = project.findLibraryClass(fromFqn, GlobalSearchScope.projectScope(project))
        val getter = fromInternal?.findFieldByName(dtoAttrName, true)?.let {
            PropertyUtil.findGetterForField(it)?.name
        }?.let { "$it()" } ?: dtoAttrName
        // Single value: two statements create the inner entity with its no-arg constructor and set
        // the field from the source, for example "com.x.Author author = new com.x.Author();"
        // followed by "author.setId(...)". The receiver is the source class name with a lowercase
        // first letter, or empty when the class is not found.
        return if (collectionType == null) {
            val fromValName = fromInternal?.name?.decapitalize() ?: ""
            GenerationExpression(
                entityVarName, listOf(
                    "$entityFqn $entityVarName = new $entityFqn();",
                    "$entityVarName.$setter($fromValName.$getter);"
                )
            )
        } else {
            // Collection: one stream expression with no init statements creates an entity per
            // element. The lambda variable is the singular of the first part, for example "tag"
            // for "tags".
            val toCollectionExpression = getCollectionExpression(collectionType)
            val stubLambdaName = dtoAttrName.unpluralize()
            GenerationExpression(
                dtoAttrName + ".stream()\n" +
                        "                    .map(${stubLambdaName} -> {\n" +
                        "                        $entityFqn $entityVarName = new $entityFqn();\n" +
                        "                        $entityVarName.$setter($stubLambdaName);\n" +
                        "                        return $entityVarName;\n" +
                        "                    })\n" +
                        "                    $toCollectionExpression\n"
            )
        }
    }

    /**
     * Produces the entity-to-DTO read expression for a flattened attribute.
     */
    override fun createToDtoFlatExpressionMethod(
        mapperClass: PsiClass?,
        methods: Sequence<PsiMethod>,
        attr: DtoAttributeModel
    ): GenerationExpression? {

        // Single value: walks the two name parts as a getter chain from the entity class, moving
        // into each field's type, so "address.city" on Person gives
        // "person.getAddress().getCity()". Once a field or getter is missing, the remaining steps
        // add nothing.
        if (attr.attribute.collectionType == null) {
            val (entityAttributeName: String, dtoAttributeName: String) =
                attr.unFlatName.split(".", limit = 2).takeIf { it.size == 2 } ?: return null
            val entityFqn = attr.entityFqn ?: return null
            val pc = project.findLibraryClass(entityFqn) ?: return null
            val fromValName = pc.name?.decapitalize() ?: return null

            val getters = mutableListOf<String>()
            var accumulator: PsiClass? = pc
            for (s in listOf(entityAttributeName, dtoAttributeName)) {
                accumulator = accumulator?.findFieldByName(s, true)?.let {
                    val getter = PropertyUtil.findGetterForField(it)
                    val getterName = getter?.name
                    if (getter != null && getterName != null) {
                        getters.add(getterName)
                        it.type.toPsiClass(project)
                    } else {
                        null
                    }
                }
            }
            val fromCall = getters.joinToString(separator = ".") { "$it()" }

            val expression = "$fromValName.$fromCall"
            return GenerationExpression(expression)
        } else {
            val entityAttribute = attr.attribute
            // A plain Collection attribute is produced as a List; List, Set and other specific
            // types keep their own type.
            val collectionType = entityAttribute.collectionType?.takeIf { it != CollectionDatatype.Collection } ?: CollectionDatatype.List
            val (entityAttributeName: String, dtoAttributeName: String) =
                attr.unFlatName.split(".", limit = 2).takeIf { it.size == 2 } ?: return null
            val mappedEntityAttrName = entityAttributeName
            val mappedAttrName = StringUtil.capitalize(dtoAttributeName)

            val mappedEntityFqn = attr.innerEntitiesFqn.firstOrNull()
            val entityNameForMap = mappedEntityFqn?.substringAfterLast('.') ?: ""
            // Each element is mapped with a method reference on the inner entity's simple name,
            // for example "Book::getTitle" for "books.title".
            val mapMethod = "$entityNameForMap::get$mappedAttrName"

            val entityParamType = "${collectionType.fqn}<$mappedEntityFqn>"
            val methodMappedName = "${mappedEntityAttrName}To${StringUtil.capitalize(attr.name)}"

            // When the inner entity attribute is a Spring Data JDBC aggregate reference, an extra
            // map step unwraps each reference to its id before collecting.
            val aggregateReferenceMapper = (PojoBeanSearch.getInstance(project).findPojoByQualifiedName(
                mappedEntityFqn,
                GlobalSearchScope.allScope(project)
            ) as? JdbcPojoBean)
                ?.allAttributes
                ?.find { it.name == dtoAttributeName }
                ?.let { it as? JdbcAttributePsi }
                ?.takeIf { it.isAggregateReference }
                ?.let {
                    ".map(org.springframework.data.jdbc.core.mapping.AggregateReference::getId)"
                } ?: ""

            val toCollectionExpression = getCollectionExpression(collectionType)
            val expression = "$mappedEntityAttrName.stream()" +
                    ".map(" + mapMethod + ")" +
                    aggregateReferenceMapper +
                    toCollectionExpression
            // The helper is a default method in interfaces and a concrete method in classes. For
            // example attribute "bookTitles" with "books.title" yields
            // "booksToBookTitles(java.util.List<com.x.Book> books)" returning
            // "books.stream().map(Book::getTitle).toList()".
            val modifier = if (mapperClass?.isInterface == true) "default " else ""
            val methodText = """
            |$modifier${collectionType.fqn}<${attr.attribute.dtoType.fqn}> $methodMappedName($entityParamType $mappedEntityAttrName) {
            |   return $expression;
            |}
        """.trimMargin()
            val method = elementFactory.createMethodFromText(methodText, mapperClass)

            // The helper is queued only when the mapper does not already declare a method with the
            // same signature; the stream expression is returned either way.
            if (mapperClass?.findMethodBySignature(method, false) == null) {
                methodsForAddOnPostProcess.add(method)
            }

            return GenerationExpression(
                expression
            )
        }
    }

    /**
     * Stream.toList() exists since Java 16, so it is used only for List at JDK 16 or higher by the
     * project's language level. Other cases use Collectors.to<ClassName>(), for example
     * ".collect(java.util.stream.Collectors.toSet())" for Set.
     */
    private fun getCollectionExpression(collectionType: CollectionDatatype): String {
        val javaVersion = PsiUtil.getLanguageLevel(project)
        return if (collectionType == CollectionDatatype.List && javaVersion.isAtLeast(LanguageLevel.JDK_16)) {
            ".toList()"
        } else {
            ".collect(java.util.stream.Collectors.to${collectionType.className}())"
        }
    }

    override fun addMissingMappings(dtoModel: AttributesOwner, mapperMethod: PsiMethod): PsiMethod? {
        this.dtoModel = dtoModel
        val sourceToTargetAttrs = MapStructUtil.getSourceDtoTargetEntityListRecursively(project, dtoModel.attributes)

        val containingClass = mapperMethod.containingClass
        val inverseMethod = containingClass?.let { pc ->
            pc.methods.find {
                !it.isConstructor
                        && it.returnType == mapperMethod.parameterList.parameters.firstOrNull()?.type
                        && it.parameterList.parameters.firstOrNull()?.type == mapperMethod.returnType
            }
        }

        // Methods that already inherit an inverse configuration get no explicit rules. The others
        // get one rule per pair, with MappingInfo built from each pair's target and source in that
        // order.
        if (!mapperMethod.hasAnnotation("org.mapstruct.InheritInverseConfiguration")) {
            addMappingMethodAnnotation(sourceToTargetAttrs.map {
                MapStructUtil.MappingInfo(it.target, it.source)
            }, mapperMethod, false)
        }
        // The inverse method receives the pairs as computed, unless it already inherits a
        // configuration.
        if (inverseMethod != null && !inverseMethod.hasAnnotation("org.mapstruct.InheritConfiguration")) {
            addMappingMethodAnnotation(sourceToTargetAttrs, inverseMethod, false)
        }

        javaCodeStyleManager.shortenClassReferences(mapperMethod)
        return mapperMethod
    }

    override fun addAfterMappingMethod(mapperClass: PsiClass, entityAttr: EntityAttribute) {
        val entityAttrName = entityAttr.name
        val afterMappingMethodName = "link${StringUtil.capitalize(entityAttrName)}"
        val afterMappingMethods = mapperClass.findMethodsByName(afterMappingMethodName, true)
        if (afterMappingMethods.isNotEmpty()) {
            return
        }

        val methodModifier = if (mapperClass.isInterface) "default " else ""
        val entityParamName = StringUtil.decapitalize(mapperModel.entityClassName)
        val entityClassFqn = mapperModel.entityClassFqn
        val sourceBody = generateAfterMappingSourceBody(entityAttr, entityParamName)
        val afterMappingMethodText = """@org.mapstruct.AfterMapping
${methodModifier}void $afterMappingMethodName(@org.mapstruct.MappingTarget $entityClassFqn $entityParamName) {
    $sourceBody}"""
        val afterMappingMethod = elementFactory.createMethodFromText(afterMappingMethodText, mapperClass)

        val insertedAfterMappingMethod = mapperClass.add(afterMappingMethod) as PsiMethod
        javaCodeStyleManager.shortenClassReferences(insertedAfterMappingMethod)
    }

    /**
     * Builds the back-link statements. entityAttr's type must be an Entity, because of the cast.
     * The inverse attribute comes from mappedBy, with "unknownAttr" as text when it cannot be
     * resolved. The getter uses getterPropertyName when set, otherwise the attribute name.
     */
    private fun generateAfterMappingSourceBody(entityAttr: EntityAttribute, entityParamName: String): String {
        val inverseEntityAttributeName = entityAttr.mappedBy
        val attrTypeEntity = entityAttr.type as Entity
        val inverseEntityAttrName = attrTypeEntity.getAttributeEx(inverseEntityAttributeName)?.name ?: "unknownAttr"
        val entityAttrName = entityAttr.name
        // One-to-one links a single null-checked child; every other cardinality iterates the
        // collection, with the lambda variable named by the singular of the attribute name.
        val isOneToOne = entityAttr.cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
        val entityAttrGetterName = PropertyUtil.suggestGetterName(
            entityAttr.getterPropertyName ?: entityAttrName,
            null
        )
        val inverseEntitySetterName = PropertyUtil.suggestSetterName(inverseEntityAttrName)
        return if (isOneToOne) {
            // target sample:
            // PersonEntity personEntity = personEntityDto.getPerson();
            // if (personEntity != null) {
            //     personEntity.setPersonEntity(personEntityDto);
            // }
            """${attrTypeEntity.fqn} $entityAttrName = $entityParamName.$entityAttrGetterName();
if ($entityAttrName != null) {
    $entityAttrName.$inverseEntitySetterName($entityParamName);
}"""
        } else {
            // target sample:
            // personEntityDto.getContacts().forEach(contact -> contact.setPersonEntity(personEntityDto));
            val extractedCollectionItemName = StringUtil.unpluralize(entityAttrName) ?: entityAttrName
            """$entityParamName.$entityAttrGetterName().forEach($extractedCollectionItemName -> $extractedCollectionItemName.$inverseEntitySetterName($entityParamName));"""
        }
    }

    override fun addMapStructUpdateMethod(
        collectionType: CollectionDatatype?,
        mapperClass: PsiClass,
        firstMethodName: String?,
        overriddenMethod: PsiMethod?,
        nullPropertyMappingStrategy: NullPropertyMappingStrategy?
    ) {

        val sourceDtoTargetEntityAttrs = MapStructUtil.getSourceDtoTargetEntityListRecursively(
            project,
            dtoModel.attributes
        )

        val entityType = collectionType?.let { "${it.fqn}<${mapperModel.entityClassFqn}>" }
            ?: mapperModel.entityClassFqn
        val entityParamName = createParameterName(mapperModel.entityClassName, collectionType)

        val dtoType = collectionType?.let { "${it.fqn}<${mapperModel.dtoClassFqn}>" }
            ?: mapperModel.dtoClassFqn
        val dtoParamName = createParameterName(mapperModel.dtoClassName, collectionType)

        // An overridden method fixes the name. Otherwise the project setting supplies the pattern:
        // the update pattern when a null-property strategy is given, the with-null pattern
        // otherwise; the chosen pattern must be non-null. The name is then made unique for the
        // parameter types.
        val updateMethodName = overriddenMethod?.name ?: run {
            val state = JpaPluginProjectConfig.getInstance(project).state
            val pattern = if (nullPropertyMappingStrategy != null) {
                state.mapperMethodUpdatePattern
            } else state.mapperMethodUpdateWithNullPattern
            mapperClass.uniqueMethodName(createMethodName(
                    pattern!!,
                    mapperModel.dtoClassName,
                    mapperModel.entityClassName,
                    collectionType
                ),
                listOf(entityType, dtoType)
            )
        }

        val abstractModifier = if (mapperClass.isInterface) "" else "abstract "
        // The entity parameter comes first only when the overridden method's first parameter type
        // differs from its class's first type parameter. For BaseMapper<D, E> with update(D dto, E
        // entity) the DTO stays first.
        val isDtoFirst = overriddenMethod?.let { overridden ->
            overridden.parameterList.getParameter(0)?.type?.presentableText !=
                    overridden.containingClass?.typeParameters?.firstOrNull()?.name
        } ?: false
        val method = if (isDtoFirst) {
            elementFactory.createMethodFromText(
                "$abstractModifier$entityType $updateMethodName(@org.mapstruct.MappingTarget $entityType $entityParamName, $dtoType $dtoParamName);",
                mapperClass
            )
        } else {
            elementFactory.createMethodFromText(
                "$abstractModifier$entityType $updateMethodName($dtoType $dtoParamName, @org.mapstruct.MappingTarget $entityType $entityParamName);",
                mapperClass
            )
        }
        val insertedMethod = mapperClass.add(method) as PsiMethod
        // DTO attributes holding ids of flattened to-one associations get create* factory methods
        // first, so the explicit @Mapping entries added next can convert those ids into entities.
        val dtoAssociationIdAttributes = getFlatToOneAssociationAloneIdAttributes().toList()
        addEntityCreateMethodIfNeed(mapperClass, dtoAssociationIdAttributes)
        addMappingMethodAnnotation(
            sourceDtoTargetEntityAttrs, insertedMethod, true, true, firstMethodName,
            dtoAssociationIdAttributes
        )

        nullPropertyMappingStrategy?.let {
            addBeanMappingAnnotation(insertedMethod, it)
        }

        if (overriddenMethod != null) {
            val overrideAnnotation = elementFactory.createAnnotationFromText(
                "@Override",
                insertedMethod
            )
            addAnnotation(insertedMethod, overrideAnnotation)
        }

        // Runs after the annotations so the update path also gets the @AfterMapping back-reference
        // linkers.
        addAfterMappingMethodIfNeeded(mapperClass)

        javaCodeStyleManager.shortenClassReferences(insertedMethod)
    }

    private fun addMappingMethodAnnotation(
        sourceToTargetAttrs: List<MapStructUtil.MappingInfo>,
        method: PsiMethod,
        isNotFirst: Boolean,
        isUpdate: Boolean = false,
        firstMethodName: String? = null,
        dtoAssociationIdAttributes: List<Pair<DtoAttributeModel, EntityAttribute>> = emptyList()
    ) {
        val resultSourceToTargetAttrs = sourceToTargetAttrs.toMutableList()

        // For updates, each association-id attribute is taken out of the generic list and mapped
        // explicitly from the DTO attribute to the entity relation attribute. These explicit
        // mappings are added even when inheritance is chosen below.
        if (isUpdate && dtoAssociationIdAttributes.isNotEmpty()) {
            for ((dtoAssociationIdAttribute, entityRelationAttr) in dtoAssociationIdAttributes) {
                resultSourceToTargetAttrs.removeIf { it.source == dtoAssociationIdAttribute.name }
                val annotationModel = AnnotationModel
                    .builder("org.mapstruct.Mapping")
                    .add("source", dtoAssociationIdAttribute.name)
                    .add("target", entityRelationAttr.name)
                    .build()
                val mappingAnnotation = elementFactory.createAnnotationFromText(
                    JavaAnnotationRenderer().render(annotationModel),
                    method
                )
                val insertedAnnotation = method.modifierList.addAfter(mappingAnnotation, null)
                javaCodeStyleManager.shortenClassReferences(insertedAnnotation)
            }
        }
        // Inheritance is used when this is not the first method, the first method's name is known,
        // and either more than one rule remains or no rules exist while the first method already
        // has @Mapping rules. With exactly one remaining rule, explicit annotations are written
        // instead. Updates use InheritConfiguration, others InheritInverseConfiguration.
        if (isNotFirst && (firstMethodName != null)
            && (resultSourceToTargetAttrs.size > 1 ||
                    sourceToTargetAttrs.isEmpty() && isMethodHasMappingRules(firstMethodName, method.containingClass))
        ) {
            addInheritAnnotation(firstMethodName, method, !isUpdate)
        } else {
            for (mappingInfo in resultSourceToTargetAttrs) {
                val sourceName = mappingInfo.source
                val targetName = mappingInfo.target
                val builder = AnnotationModel.builder("org.mapstruct.Mapping")

                // A rule without a source maps its target from an expression; ignore=true is added
                // without quoting the value.
                if (sourceName == null) {
                    builder.add("target", targetName)
                    builder.add("expression", mappingInfo.expression)
                } else {
                    builder.add("source", sourceName)
                    builder.add("target", targetName)
                }

                if (mappingInfo.isIgnore) {
                    builder.add("ignore", "true", false)
                }

                val annotationModel = builder.build()
                val mappingAnnotation = elementFactory.createAnnotationFromText(
                    JavaAnnotationRenderer().render(annotationModel),
                    method
                )

                // addAfter with a null anchor places each annotation first, so the final order is
                // the reverse of the list order.
                val insertedAnnotation = method.modifierList.addAfter(mappingAnnotation, null)
                javaCodeStyleManager.shortenClassReferences(insertedAnnotation)
            }
        }
    }

    private fun isMethodHasMappingRules(methodName: String, containingClass: PsiClass?): Boolean {
        if (containingClass == null) {
            return false
        }
        return containingClass.findMethodsByName(methodName, true).any { it.hasAnnotation("org.mapstruct.Mapping") }
    }

    /**
     * The name attribute refers to the first generated method. Whether MapStruct inherits the
     * inverse or the same-direction configuration depends on isInverse.
     */
    private fun addInheritAnnotation(inverseMethodName: String, method: PsiMethod, isInverse: Boolean) {
        val inheritAnnotationModel = AnnotationModel
            .builder(
                if (isInverse) {
                    "org.mapstruct.InheritInverseConfiguration"
                } else {
                    "org.mapstruct.InheritConfiguration"
                }
            )
            .add("name", inverseMethodName)
            .build()
        val inheritAnnotationText = JavaAnnotationRenderer().render(inheritAnnotationModel)
        val inheritAnnotation = elementFactory.createAnnotationFromText(
            inheritAnnotationText,
            method
        )

        addAnnotation(method, inheritAnnotation)
    }

    private fun addBeanMappingAnnotation(
        updateMethod: PsiMethod,
        mappingStrategy: NullPropertyMappingStrategy
    ) {
        val annotationModel = MapStructUtil.getBeanMappingAnnotationModel(mappingStrategy)
        val beanMappingAnnotation = elementFactory.createAnnotationFromText(
            JavaAnnotationRenderer().render(annotationModel),
            updateMethod
        )

        addAnnotation(updateMethod, beanMappingAnnotation)
    }

    /**
     * Inserts the annotation before the first child of the modifier list, ahead of every existing
     * annotation and keyword. It returns the inserted element, or null when the owner has no
     * modifier list.
     */
    private fun addAnnotation(modifierListOwner: PsiModifierListOwner, annotation: PsiAnnotation): PsiElement? {
        val modifierList = modifierListOwner.modifierList
        return modifierList?.addBefore(annotation, modifierList.firstChild)
    }

    /**
     * Adds a null-safe default factory per association-id pair, for example
     * "createAuthor(java.lang.Long authorId)". It builds the entity with its no-arg constructor
     * and sets the id through a setter named after the DTO attribute's field or name.
     */
    private fun addEntityCreateMethodIfNeed(
        mapperClass: PsiClass,
        dtoAssociationIdAttributes: List<Pair<DtoAttributeModel, EntityAttribute>>
    ) {
        if (dtoAssociationIdAttributes.isEmpty()) {
            return
        }

        dtoAssociationIdAttributes.forEach { (dtoAssociationAttr, entityAttr) ->
            val idType = dtoAssociationAttr.attribute.type.fqn
            val attributeEntity = Fqn.ofFullName(entityAttr.type.fqn)
            // The factory is skipped when any method already takes exactly the id type and returns
            // the entity type, with generics ignored. The id type must be non-null here.
            if (!mapperClass.methods.any { psiMethod ->
                    psiMethod.compareParametersWith(arrayOf(idType!!)) &&
                            psiMethod.returnType?.fqnWithoutGenerics() == attributeEntity.externalFullName
                }) {
                val attributeEntityName = attributeEntity.className
                val attributeEntityLowerCaseName = attributeEntityName.replaceFirstChar { it.lowercase() }
                val setterName = ((dtoAssociationAttr.attribute.psiElement as? PsiField)
                    ?.let { PropertyUtil.suggestSetterName(it) }
                    ?: PropertyUtil.suggestSetterName(dtoAssociationAttr.attribute.name))
                // The "create" + entity name is made unique against the names of all methods
                // declared in the class.
                val methodName = "create${attributeEntity.className}".ensureUniqueIn(
                    mapperClass.methods.map { it.name }
                )
                val methodText = """
                    default $attributeEntity $methodName($idType ${dtoAssociationAttr.name}) {
                        if (${dtoAssociationAttr.name} == null) {
                            return null;
                        }
                        $attributeEntity $attributeEntityLowerCaseName = new $attributeEntity();
                        $attributeEntityLowerCaseName.$setterName(${dtoAssociationAttr.name});
                        return $attributeEntityLowerCaseName;
                    }
                """.trimIndent()
                val method = elementFactory.createMethodFromText(methodText, mapperClass)
                val insertedMethod = mapperClass.add(method)
                javaCodeStyleManager.shortenClassReferences(insertedMethod)
            }
        }
    }

    /**
     * Custom mappings are created from the class template, while every other mapping type uses the
     * interface template. The template's containing file is returned.
     */
    override fun createMapperFile(className: String, targetDirectory: PsiDirectory): PsiFile? {
        val templateName = if (mapperModel.mapperInfo.mappingType == DtoMappingType.Custom) {
            "com.telsaria.ampjpb.NewClass.java"
        } else {
            "com.telsaria.ampjpb.NewInterface.java"
        }
        val template = FileTemplateManager.getInstance(project).getJ2eeTemplate(templateName)
        return FileTemplateUtil.createFromTemplate(
            template,
            className,
            FileTemplateManager.getInstance(project).defaultProperties,
            targetDirectory
        ).containingFile
    }

    /**
     * Adds every queued member in queue order inside amplicodeGeneratingEnv, shortening references
     * of each one. The queue is then cleared, so members queued for one class never reach the
     * next. A freshly created class gets one final reference shortening over the whole class.
     */
    override fun postProcessClass(mapperClass: PsiClass, justCreated: Boolean) {
        amplicodeGeneratingEnv(project) {
            methodsForAddOnPostProcess.forEach { entityAssociationIdMethod ->
                val insertedMethod = mapperClass.add(entityAssociationIdMethod)
                javaCodeStyleManager.shortenClassReferences(insertedMethod)
            }
        }

        methodsForAddOnPostProcess.clear()

        if (justCreated) {
            javaCodeStyleManager.shortenClassReferences(mapperClass)
        }
    }
}
