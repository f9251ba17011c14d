/*
 * Builds the contents of a generated Java DTO class, record or interface through IntelliJ's PSI
 * API, driven by a DTOModel. initDTOClass is the entry point and runs as one write command. It
 * calls createExternalObjects and adds Serializable support. It then either rewrites the record
 * header, or adds fields followed by Lombok annotations or hand-written constructors, accessors,
 * equals/hashCode and toString, and finally the Jackson ignore-unknown annotation.
 * createInnerClass parses a nested class from text, attaches it to its owner and recurses into
 * initDTOClass, collecting smart pointers in the shared createdClasses list. generateFields also
 * adds attributes to an existing class and mirrors its constructor and accessor style.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.util.amplicodeGeneratingEnv
import com.telsaria.ampintellij.util.markAsGenerated
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.JavaEntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.generator.JpabObjectMethodsTemplatesManager
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.createRecordComponent
import com.telsaria.ampjpb.util.toPsiClass
import com.intellij.codeInsight.generation.GenerateConstructorHandler
import com.intellij.codeInsight.generation.GenerateMembersUtil
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiExpression
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier
import com.intellij.psi.PsiModifierList
import com.intellij.psi.PsiRecordHeader
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.PropertyUtil
import com.intellij.psi.util.TypeConversionUtil
import com.intellij.psi.util.endOffset
import org.jetbrains.java.generate.GenerationUtil

/**
 * Java flavour of DtoCreator; the PSI services below are fetched once per project and reused for
 * every element this instance creates or inserts.
 */
class JavaDtoCreator(val project: Project) : DtoCreator() {
    private val javaCodeStyleManager: JavaCodeStyleManager = JavaCodeStyleManager.getInstance(project)
    private val elementFactory: PsiElementFactory = PsiElementFactory.getInstance(project)
    private val psiFileFactory = PsiFileFactory.getInstance(project)

    /**
     * Fields must be generated before the constructor, equals/hashCode and toString steps, because
     * those steps receive the created PsiField list. All edits share one write command, so they
     * undo as a single action.
     */
    override fun initDTOClass(dtoClass: PsiClass, model: DTOModel, createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>) {
        WriteCommandAction.runWriteCommandAction(project) {
            createExternalObjects(dtoClass, model, createdClasses)
            addSerializableImpl(model, dtoClass)

            // For records the header alone declares the components, so no fields, accessors or
            // object methods are generated on this path.
            if (model.isJavaRecord) {
                generateRecordHeader(dtoClass, model)
            } else {
                val generatedFields = generateFields(dtoClass, model)

                // When Lombok is used, annotations replace every hand-written member below,
                // including the constructors and accessors.
                if (isLombokEnabledAndAvailable(dtoClass)) {
                    generateLombokAnnotations(model, dtoClass)
                } else {
                    if (model.isAllArgsConstructor) {
                        generateAllArgsConstructor(model, dtoClass, generatedFields)
                    }

                    generateGettersAndSetters(dtoClass, model)

                    if (model.isEqualsHashCode) {
                        generateEqualsAndHashCodeMethods(dtoClass, generatedFields)
                    }

                    if (model.isToString) {
                        generateToStringMethod(dtoClass, generatedFields)
                    }
                }
            }

            if (model.isJsonIgnoreUnknownProperties) {
                // addAnnotation returns null when the insertion yields no annotation; the
                // ignoreUnknown = true parameter is then skipped, as it is when no
                // AnnotationAppender exists for the class.
                addAnnotation(dtoClass.modifierList!!, "com.fasterxml.jackson.annotation.JsonIgnoreProperties")?.run {
                    AnnotationAppender.getInstance(dtoClass)?.addAnnotationParameterValue(
                            this, "ignoreUnknown", "true")
                }
            }
        }
    }

    /**
     * Requires both the project-level useLombokDto setting and Lombok being available for this
     * class.
     */
    private fun isLombokEnabledAndAvailable(dtoClass: PsiClass): Boolean {
        return JpaPluginProjectConfig.getInstance(project).state.useLombokDto && HProjectUtils.isLombokAvailable(dtoClass)
    }

    private fun generateLombokAnnotations(model: DTOModel, dtoClass: PsiClass) {
        val modifierList = dtoClass.modifierList ?: return
        if (isLombokValueApplicable(model, dtoClass)) {
            addAnnotation(modifierList, "lombok.Value")
        } else if (model.isEqualsHashCode && model.isToString) {
            addAnnotation(modifierList, "lombok.Data")
            // Within this branch an immutable model never has all-args set, since that combination
            // already took the @Value branch, so the constructors are added only for mutable
            // models.
            if (model.isAllArgsConstructor && model.isMutable) {
                addAnnotation(modifierList, "lombok.AllArgsConstructor")
                addAnnotation(modifierList, "lombok.NoArgsConstructor")
            }
        } else {
            if (model.isAllArgsConstructor) {
                addAnnotation(modifierList, "lombok.AllArgsConstructor")
                if (model.isMutable) {
                    addAnnotation(modifierList, "lombok.NoArgsConstructor")
                }
            }

            // @Getter is always added here, while @Setter is added only for mutable models.
            addAnnotation(modifierList, "lombok.Getter")
            if (model.isMutable) {
                addAnnotation(modifierList, "lombok.Setter")
            }

            if (model.isEqualsHashCode) {
                addAnnotation(modifierList, "lombok.EqualsAndHashCode")
            }

            if (model.isToString) {
                addAnnotation(modifierList, "lombok.ToString")
            }
        }

        // Fluent setters map to @Accessors(chain = true), so Lombok setters return this. They are
        // only added for mutable models, matching the hand-written path.
        if (model.isMutable && model.isFluentSetters) {
            addAnnotation(modifierList, "lombok.experimental.Accessors")?.apply {
                this.setDeclaredAttributeValue("chain", elementFactory
                        .createExpressionFromText("true", null) as PsiAnnotationMemberValue)
            }
        }
    }

    private fun isLombokValueApplicable(model: DTOModel, dtoClass: PsiClass): Boolean {
        return isLombokEnabledAndAvailable(dtoClass) && model.isEqualsHashCode && model.isAllArgsConstructor
                && model.isToString && !model.isMutable
    }

    /**
     * Inserts the new annotation after the last existing one, so existing annotations keep their
     * order. The reference is then shortened from its fully qualified name to a simple name plus
     * import.
     */
    private fun addAnnotation(modifierList: PsiModifierList, annFqn: String): PsiAnnotation? {
        val createdAnn: PsiAnnotation = elementFactory.createAnnotationFromText("@$annFqn", modifierList)
        val lastAnn: PsiAnnotation? = modifierList.annotations.filterIsInstance<PsiAnnotation>().lastOrNull()
        return modifierList.addAfter(createdAnn, lastAnn)?.let {
            javaCodeStyleManager.shortenClassReferences(it)
            it as? PsiAnnotation
        }
    }

    /**
     * Delegates to the EntityWriter service registered for the file's language; if none is
     * registered, nothing is added. A serialVersionUID is added only for the
     * SerializableWithVersionUID option.
     */
    private fun addSerializableImpl(model: DTOModel, dtoClass: PsiClass) {
        val serializableType = model.serializableType
        if (serializableType == ProjectState.SerializableType.NoSerializable) return

        val entityWriter: EntityWriter = LanguageServiceManager.getInstance(project).getService(
                dtoClass.containingFile, EntityWriter::class.java) ?: return
        entityWriter.addSerializableParentIfNeeded(dtoClass)

        if (serializableType == ProjectState.SerializableType.SerializableWithVersionUID) {
            entityWriter.addSerialVersionUID(dtoClass)
        }
    }

    /**
     * Silently skips attributes without a DTO class name. The nested class is a record or a public
     * static class, matching the owner model's kind, and may get a Javadoc built from the
     * configured class comment template.
     */
    override fun createInnerClass(ownerDtoClass: PsiClass, model: DTOModel, modelAttr: DtoAttributeModel,
                                  createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>) {
        val dtoClassName = modelAttr.dtoClassName ?: return
        val recordClassTemplate = "public record $dtoClassName() { }"
        val staticClassTemplate = "public static class $dtoClassName { }"
        var classTemplate = if (model.isJavaRecord) recordClassTemplate else staticClassTemplate
        val entityFqn = modelAttr.entityFqn
        val dtoClassComment = JpaPluginProjectConfig.getInstance(project).state.dtoClassComment

        val completeClassCommentText = completeClassDocumentation(project, entityFqn, dtoClassComment)
        if (completeClassCommentText.isNotBlank()) {
            classTemplate = """
/**
 * ${completeClassCommentText}
 */
 """.trimIndent() + classTemplate
        }

        // The dummy file only serves to parse the template; its single class is copied into the
        // owner by add.
        val subDtoFile = psiFileFactory.createFileFromText("_Dummy_." + JavaFileType.INSTANCE.defaultExtension,
                JavaFileType.INSTANCE, classTemplate) as PsiJavaFile
        val innerDtoClass = subDtoFile.classes[0].markAsGenerated()
        val addedInnerClass = amplicodeGeneratingEnv(project) {
            ownerDtoClass.add(innerDtoClass) as PsiClass
        }
        // The pointer is recorded before the nested class is filled in, so owners precede their
        // nested classes in createdClasses.
        createdClasses.add(addedInnerClass.createSmartPointer())
        val ownerProject: Project = ownerDtoClass.project
        // Recursion: the nested class gets a model derived from the attribute, and any further
        // nested DTOs it needs are created the same way.
        initDTOClass(addedInnerClass, createModelByAttribute(ownerProject, model, modelAttr), createdClasses)
    }

    /**
     * Renders the language-specific toString Velocity template over the generated fields. Nothing
     * is added when the class has no name or the template yields no text.
     */
    private fun generateToStringMethod(dtoClass: PsiClass, generatedFields: List<PsiField>) {
        val contextMap = HashMap<String, String>()
        contextMap["entityName"] = dtoClass.name ?: return

        val language = SourceLanguage.from(dtoClass)
        val methodText = GenerationUtil.velocityGenerateCode(dtoClass, generatedFields, emptySet(),
                LinkedHashMap(), contextMap,
                JpabObjectMethodsTemplatesManager.getInstance().getToStringTemplate(language).template,
                0, false, false) ?: return

        addMethodsToClass(dtoClass, listOf(methodText))
    }

    /**
     * Uses the SIMPLE equality style from JavaEntityWriter, keyed only by the generated field
     * names.
     */
    private fun generateEqualsAndHashCodeMethods(dtoClass: PsiClass, generatedFields: List<PsiField>) {
        val methods = JavaEntityWriter.generateEqualsAndHashCodeMethods(
                JavaEntityWriter.ClassEqualsType.SIMPLE, dtoClass.name,
                generatedFields.map { it.name }.toSet()
        )
        addMethodsToClass(dtoClass, methods)
    }

    /**
     * Builds method text by positional format arguments: %1 capitalized name, %2 name, %3 type, %4
     * DTO class name. Example: attribute name of type java.lang.String gives getName returning
     * name and, for a mutable non-fluent model, void setName(java.lang.String name). Fluent
     * setters instead return the DTO type and this.
     */
    private fun generateGettersAndSetters(dtoClass: PsiClass, model: DTOModel) {
        val newMethods = ArrayList<String>()

        model.attributes.forEach {
            val name = it.name
            val upped = StringUtil.capitalize(name)
            val type = getTypeFqnWithCollection(dtoClass, it)

            newMethods += "public %3\$s get%1\$s() { return %2\$s; }".format(upped, name, type)
            if (model.isMutable) {
                if (model.isFluentSetters) {
                    newMethods += "public %4\$s set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; return this; }".format(
                            upped, name, type, dtoClass.name)
                } else {
                    newMethods += "public void set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; }".format(
                            upped, name, type)
                }
            }
        }

        addMethodsToClass(dtoClass, newMethods)
    }

    /**
     * Each text is trimmed of leading and trailing whitespace, parsed in the class's context so
     * types resolve, appended, and its references shortened.
     */
    private fun addMethodsToClass(dtoClass: PsiClass, newMethods: List<String>) {
        for (newMethod in newMethods) {
            val method = elementFactory.createMethodFromText(newMethod.trim { it <= ' ' }, dtoClass.context)
            val insertedMethod = dtoClass.add(method)
            javaCodeStyleManager.shortenClassReferences(insertedMethod)
        }
    }

    /**
     * Uses the first constructor found in allMethods, substituted with the superclass's generic
     * parameters, as the prototype for generated constructors. Without a superclass or such a
     * constructor, no constructor is generated. Mutable models also get a no-args constructor, so
     * both forms exist.
     */
    private fun generateAllArgsConstructor(model: DTOModel, dtoClass: PsiClass, generatedFields: List<PsiField>) {
        val superClass = dtoClass.superClass ?: return
        val substitutor = TypeConversionUtil.getSuperClassSubstitutor(superClass, dtoClass, PsiSubstitutor.EMPTY)
        val baseConstructor = dtoClass.allMethods.firstOrNull { it.isConstructor }?.run {
            GenerateMembersUtil.substituteGenericMethod(this, substitutor, dtoClass)
        } ?: return

        if (model.isMutable) {
            val noArgsConstructor = GenerateConstructorHandler.generateConstructorPrototype(dtoClass, baseConstructor, false, arrayOf())
            javaCodeStyleManager.shortenClassReferences(dtoClass.add(noArgsConstructor))
        }

        val allArgsConstructor = GenerateConstructorHandler.generateConstructorPrototype(
                dtoClass, baseConstructor, false, generatedFields.toTypedArray())
        javaCodeStyleManager.shortenClassReferences(dtoClass.add(allArgsConstructor))
    }

    /**
     * Returns only real fields; interface getters map to null and are dropped. Returns an empty
     * list when no TemplateHelper exists for the class.
     */
    override fun generateFields(dtoClass: PsiClass, model: DTOModel, anchor: PsiElement?): List<PsiField> {
        val templateHelper = TemplateHelper.getInstance(dtoClass) ?: return emptyList()

        // A constructor whose parameter count equals the current field count is treated as the
        // all-args constructor and extended. Example: three fields and a three-parameter
        // constructor gets a fourth parameter plus an assignment. It is looked up once, before any
        // field is added.
        val constructor = dtoClass.constructors.find { it.parameterList.parametersCount == dtoClass.fields.size }

        // Accessors are generated only when the class already has real accessors for its first field
        val needGetter = if (!dtoClass.isInterface) {
            dtoClass.fields.firstOrNull()?.let {
                PropertyUtil.findGetterForField(it)
            }?.isPhysical == true
        } else true
        // Setters follow the same rule as getters. They are generated in fluent form only when the
        // existing setter returns the DTO class itself.
        val setter = dtoClass.fields.firstOrNull()?.let { PropertyUtil.findSetterForField(it) }
        val needSetter = setter?.isPhysical ?: false
        val needFluentSetter = needSetter && setter?.returnType?.toPsiClass() == dtoClass

        return model.attributes.mapNotNull {
            when {
                // Records get a header component; the implicit field with the same name is then
                // looked up, and first throws if it is missing.
                dtoClass.isRecord -> {
                    val parameter = createRecordComponent(project, it.name, getTypeFqnWithCollection(dtoClass, it), dtoClass)
                    javaCodeStyleManager.shortenClassReferences(parameter)
                    (dtoClass.recordHeader?.add(parameter))
                    dtoClass.fields.first { psiField -> psiField.name == it.name }
                }

                // Interface projections get only an abstract getter per attribute, inserted
                // relative to the anchor.
                dtoClass.isInterface -> {
                    val getter = templateHelper.addGetterToInterface(dtoClass, it.name, getTypeFqnWithCollection(dtoClass, it), anchor)
                    getter.run { javaCodeStyleManager.shortenClassReferences(this) }
                    null
                }

                else -> {
                    val validationAnnotationsText = getValidationAnnotationsText(dtoClass, it)
                    // Each validation annotation goes on its own line above the field declaration.
                    val fieldText = validationAnnotationsText.joinToString("\n") + (if (validationAnnotationsText.isNotEmpty()) "\n" else "") + generateField(model, dtoClass, it)

                    val generatedField = elementFactory.createFieldFromText(fieldText, dtoClass.context)

                    // Only a constructor present in source is extended. The new parameter is
                    // placed by the parameter whose name matches the anchor's member name or text,
                    // and an assignment this.x = x is appended to the body.
                    if (constructor != null && constructor.isPhysical) {
                        val fieldName = it.name
                        val canonicalText = generatedField.type.canonicalText
                        val paramAnchor = if (anchor != null) {
                            val anchorName = anchor.let { (it as? PsiMember)?.name ?: it.text }
                            constructor.parameterList.parameters.find { it.name == anchorName }
                        } else null
                        templateHelper.addParameterToMethodSignature(constructor, fieldName, canonicalText, paramAnchor)
                        val assignExpression = templateHelper.createExpression("this.$fieldName = $fieldName", dtoClass) ?: return emptyList()
                        templateHelper.addExpressionToMethodBody(assignExpression, constructor)
                    }

                    // Accessors go after the last existing method rather than next to the field.
                    if (needGetter) {
                        val getter = GenerateMembersUtil.generateGetterPrototype(generatedField)
                        addMethodToTheEnd(dtoClass, getter, templateHelper)
                    }

                    // Fluent setters take precedence; a plain setter prototype is generated only
                    // when the existing setter is not fluent.
                    if (needFluentSetter) {
                        val attributeName = it.name
                        val upped = StringUtil.capitalize(attributeName)
                        val type = getTypeFqnWithCollection(dtoClass, it)
                        val fluentSetter = "public %4\$s set%1\$s(%3\$s %2\$s) { this.%2\$s = %2\$s; return this; }".format(
                                upped, attributeName, type, dtoClass.name)
                        val setterMethod = templateHelper.createMethodFromText(fluentSetter, dtoClass) as PsiMethod

                        addMethodToTheEnd(dtoClass, setterMethod, templateHelper)
                    } else if (needSetter) {
                        val setter = GenerateMembersUtil.generateSetterPrototype(generatedField)
                        addMethodToTheEnd(dtoClass, setter, templateHelper)
                    }

                    // The field is inserted before the anchor when one is given, otherwise at the
                    // end of the class.
                    val field = if (anchor != null) dtoClass.addBefore(generatedField, anchor) as PsiField
                    else dtoClass.add(generatedField) as PsiField

                    // Mutable models copy the entity field's initializer, except for collection
                    // attributes flattened as FLAT sub-DTOs. Example: an entity list initialized
                    // to new ArrayList<>() keeps that initializer unless it is flattened.
                    if (model.isMutable && (it.subDtoType != SubDtoType.FLAT || it.attribute.collectionType == null)) {
                        (it.attribute as? EntityAttributePsi)?.member?.let { member ->
                            (member as? PsiField)?.initializer
                        }?.copy()?.let { initializerCopy ->
                            field.setInitializer(initializerCopy as? PsiExpression)
                        }
                    }

                    // Customizers run on the inserted field, before its references are shortened.
                    DtoCreatorCustomizer.onEachCustomizer { customizer -> customizer.afterAttributeCreated(field, it) }

                    javaCodeStyleManager.shortenClassReferences(field)

                    field
                }
            }
        }
    }

    /**
     * The insertion offset is the end of the last method, or just before the closing brace when
     * the class has no methods.
     */
    private fun addMethodToTheEnd(targetClass: PsiClass, method: PsiMethod, templateHelper: TemplateHelper): PsiMethod? {
        val offset: Int = targetClass.methods.lastOrNull()?.endOffset ?: targetClass.endOffset - 1
        return templateHelper.addElementToClass(targetClass, method, offset) as? PsiMethod
    }

    private fun generateRecordHeader(dtoClass: PsiClass, model: DTOModel): PsiRecordHeader? {
        val fields: List<String> = model.attributes.map {
            val textAnnotations: List<String> = getValidationAnnotationsText(dtoClass, it)
            textAnnotations.joinToString(" ") + " " + generateField(null, dtoClass, it)
        }

        val newHeader = elementFactory.createRecordHeaderFromText(StringUtil.join(fields, ", "), dtoClass.context)
        dtoClass.recordHeader?.replace(newHeader)
        dtoClass.recordHeader?.let { javaCodeStyleManager.shortenClassReferences(it) }
        return dtoClass.recordHeader
    }

    private fun generateField(model: DTOModel? = null, dtoClass: PsiClass, modelAttr: DtoAttributeModel): String {
        val fieldName = modelAttr.name
        val accessModifier = if (model != null && !model.isLombokValueInUse && (!isLombokValueApplicable(model, dtoClass) || isAnyFieldHasModifier(dtoClass, PsiModifier.PRIVATE))) "${PsiModifier.PRIVATE} " else ""
        val finalModifier = if (model != null && !model.isMutable && !model.isLombokValueInUse && (!isLombokValueApplicable(model, dtoClass) || isAnyFieldHasModifier(dtoClass, PsiModifier.FINAL))) "${PsiModifier.FINAL} " else ""
        val modelAttrType = getTypeFqnWithCollection(dtoClass, modelAttr)
        val separator = if (model == null) "" else ";"
        return accessModifier + finalModifier + modelAttrType + " " + fieldName + separator
    }

    private fun isAnyFieldHasModifier(dtoClass: PsiClass, modifier: String): Boolean {
        return dtoClass.allFields.any { it.hasModifierProperty(modifier) }
    }

    override fun getTemplateName(model: DTOModel): String {
        return if (model.isJavaRecord) "com.telsaria.ampjpb.NewRecord.java" else "com.telsaria.ampjpb.NewClass.java"
    }

    /**
     * Wraps the element type in the attribute's collection type unless it is already wrapped.
     * Example: java.util.Set with com.x.BookDto gives java.util.Set<com.x.BookDto>. The collection
     * type's fqn must be non-null.
     */
    private fun getTypeFqnWithCollection(dtoClass: PsiClass, modelAttr: DtoAttributeModel): String {
        val innerFqn = getTypeFqn(dtoClass, modelAttr)
        val collectionType = modelAttr.attribute.collectionType ?: return innerFqn
        val collectionFqn: String = collectionType.fqn!!
        return if (innerFqn.startsWith(collectionFqn)) innerFqn else "$collectionFqn<$innerFqn>"
    }

    /**
     * Shares the class comment completion used by ProjectionCreator, so DTOs and projections get
     * the same Javadoc text.
     */
    override fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String {
        return ProjectionCreator.completeClassCommentText(project, entityFqn, documentationTemplate)
    }
}
