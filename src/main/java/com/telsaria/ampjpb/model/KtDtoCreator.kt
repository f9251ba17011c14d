/*
 * Builds Kotlin DTO classes from a DTOModel by editing PSI. Inside one write command, initDTOClass
 * creates external objects, adds each model attribute as a primary-constructor parameter, and then
 * adds Serializable support. Nested DTOs come from createInnerClass, which inserts a data class
 * into the owner's body and calls initDTOClass again with a model derived from the attribute.
 * Parameter text is built from the attribute's type FQN, wrapped in its collection type and
 * adjusted for nullability, and is then parsed and reference-shortened. After the fields are
 * added, import optimization of the DTO file is queued to run later.
 */
package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.action.creation.mapping.asPsiMember
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.psi.KtDeclaration
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.amplicodeGeneratingEnv
import com.telsaria.ampintellij.util.markAsGenerated
import com.telsaria.ampjpb.action.creation.repository.DTOModel
import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.action.creation.repository.DtoCreator
import com.telsaria.ampjpb.action.creation.repository.DtoCreatorCustomizer
import com.telsaria.ampjpb.action.creation.repository.ProjectionCreator
import com.telsaria.ampjpb.action.creation.repository.SubDtoType
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.KtEntityWriter
import com.telsaria.ampjpb.backend.ed.getCollectionConstructor
import com.telsaria.ampjpb.backend.kotlin.convertJavaTypeToKotlinTypeIfNeeded
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.util.KtCollectionType
import com.telsaria.ampjpb.util.toLightElement
import com.telsaria.ampjpb.util.isNullable
import com.intellij.codeInsight.actions.OptimizeImportsProcessor
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.asJava.elements.KtLightElement
import org.jetbrains.kotlin.idea.KotlinFileType
import org.jetbrains.kotlin.idea.KotlinLanguage
import org.jetbrains.kotlin.psi.KtClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.psi.KtFile
import org.jetbrains.kotlin.psi.KtImportDirective
import org.jetbrains.kotlin.psi.KtParameter
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.createPrimaryConstructorIfAbsent
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.kotlin.psi.setAnalysisContext

/**
 * Returns null unless the attribute's member is a Kotlin light field; the result is that field's
 * Kotlin origin.
 */
fun EntityAttribute.asKtDeclaration(): KtDeclaration? {
    val field = asPsiMember() as? KtLightField ?: return null
    return field.kotlinOrigin
}

class KtDtoCreator(val project: Project) : DtoCreator() {

    private val elementFactory = KtPsiFactory(project, markGenerated = false)

    override fun initDTOClass(dtoClass: PsiClass, model: DTOModel, createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>) {
        // Running all three steps in one write command makes the whole generation a single
        // undoable action.
        WriteCommandAction.runWriteCommandAction(project) {
            createExternalObjects(dtoClass, model, createdClasses)
            generateFields(dtoClass, model)
            addSerializableImpl(model, dtoClass)
        }
    }

    override fun generateFields(dtoClass: PsiClass, model: DTOModel, anchor: PsiElement?): List<PsiElement> {
        assert(dtoClass is KtLightClass)

        // With no attributes, nothing is touched, so no empty primary constructor is created.
        if (model.attributes.isEmpty()) return emptyList()

        val ktDtoClass = (dtoClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return emptyList()
        // Only a KtClass can get a new primary constructor, so an object without one yields no
        // fields.
        val primaryConstructor = ktDtoClass.primaryConstructor
            ?: (ktDtoClass as? KtClass)?.createPrimaryConstructorIfAbsent()
            ?: return emptyList()
        val parameterList = primaryConstructor.valueParameterList ?: return emptyList()

        val result = model.attributes.map { modelAttr ->
            val validationAnnotations = getValidationAnnotationsText(dtoClass, modelAttr)
            val fieldText = generateField(model, dtoClass, ktDtoClass, modelAttr, validationAnnotations)
            val parameter = elementFactory.createParameter(fieldText)

            // shortenReferences turns the fully qualified names in the parsed parameter into short
            // names.
            parameterList.addParameter(parameter).let {
                    shortenReferences(it) as KtParameter
                }.also {
                // A FLAT sub-DTO whose attribute is a collection gets no default value. Every
                // other attribute that needs an initializer gets the entity's own default. Failing
                // that, it gets "= null" when the entity declaration is missing or nullable. A
                // non-nullable attribute without an initializer gets no default.
                if (modelAttr.needInitializer && (modelAttr.subDtoType != SubDtoType.FLAT || modelAttr.attribute.collectionType == null)) {
                    val initializer = getInitializer(modelAttr.attribute)
                    if (initializer != null) {
                        it.setDefaultValue(initializer)
                    } else {
                        val declaration = modelAttr.attribute.asKtDeclaration()
                        if (declaration == null || declaration.isNullable()) {
                            it.setDefaultValue(KtPsiFactory(project).createExpression("null"))
                        }
                    }
                }

                transferImports(modelAttr, dtoClass)

                // Customizers run after the default value and imports are in place, so they see
                // the finished parameter.
                DtoCreatorCustomizer.onEachCustomizer { customizer -> customizer.afterAttributeCreated(it, modelAttr) }
            }
        }

        // Optimizing is queued on the event thread. All documents are committed first, so the
        // optimizer works on text that includes the new parameters.
        invokeLater {
            runWriteAction {
                PsiDocumentManager.getInstance(project).commitAllDocuments()

                val file = PsiManager.getInstance(project).findFile(ktDtoClass.containingKtFile.virtualFile)
                if (file is KtFile) {
                    OptimizeImportsProcessor(project, file).run()
                }
            }
        }

        return result
    }

    /**
     * Only PSI-backed attributes can provide an initializer.
     */
    private fun getInitializer(attribute: EntityAttribute): KtExpression? {
        if (attribute !is EntityAttributePsi) {
            return null
        }

        val member = attribute.member ?: return null
        // Non-Kotlin members only get a default collection instance
        if (member.language != KotlinLanguage.INSTANCE) {
            return attribute.collectionType?.let {
                KtPsiFactory(project).createExpression(getCollectionConstructor(it))
            }
        }

        // Defaults are copied so the entity's own source element is not moved into the DTO.
        return when (val attributeElement = (member as? KtLightElement<*, *>)?.kotlinOrigin) {
            is KtParameter -> attributeElement.defaultValue?.copy() as? KtExpression
            is KtProperty -> attributeElement.initializer?.copy() as? KtExpression
            else -> null
        }
    }

    /**
     * Copies every import of the entity attribute's file into the DTO file, unless the DTO file
     * already has an import with the same imported FQN.
     */
    private fun transferImports(modelAttr: DtoAttributeModel, dtoJavaClass: PsiClass) {
        val attribute = modelAttr.attribute
        val element = (attribute as? EntityAttributePsi)?.member as? KtLightElement<*, *> ?: return

        val importList = element.kotlinOrigin?.containingKtFile?.importList ?: return
        val targetImportList = (dtoJavaClass as KtLightClass).kotlinOrigin?.containingKtFile?.importList ?: return

        val importDirectiveList: List<KtImportDirective> = importList.imports
        for (importDirective in importDirectiveList) {
            if (targetImportList.imports.none { it.importedFqName == importDirective.importedFqName }) {
                targetImportList.add(importDirective)
            }
        }
    }

    /**
     * Replaces an existing default. Otherwise it appends "=" (after a space) if the parameter has
     * none, then adds the expression after it.
     */
    private fun KtParameter.setDefaultValue(newDefaultValue: KtExpression): PsiElement {
        val defaultValue = defaultValue
        if (defaultValue != null) {
            return defaultValue.replace(newDefaultValue)
        }

        val psiFactory = KtPsiFactory.contextual(this)

        val eq = equalsToken ?: createEqualsToken(psiFactory)
        return addAfter(newDefaultValue, eq) as KtExpression
    }

    private fun KtParameter.createEqualsToken(psiFactory: KtPsiFactory): PsiElement {
        add(psiFactory.createWhiteSpace())
        return add(psiFactory.createEQ())
    }

    private fun generateField(model: DTOModel, dtoJavaClass: PsiClass, dtoClass: KtClassOrObject, modelAttr: DtoAttributeModel, validationAnnotations: List<String>): String =
        with (modelAttr) {
            val name = this.name
            val type = if (model.isMutable) "var" else "val"
            val attrTypeFqn = getAttrTypeFqn(modelAttr, dtoJavaClass, dtoClass)
            val attrType = postProcessAttrType(modelAttr, attrTypeFqn)

            // The field: use-site target makes each annotation apply to the backing field, not the
            // constructor parameter.
            val annotations = validationAnnotations.joinToString("") { "@field:" + it.removePrefix("@") + " " }
            return "$annotations$type $name: $attrType"
        }

    /**
     * Makes the trailing "?" match modelAttr.nullable. For example, nullable with "Foo" gives
     * "Foo?", and non-nullable with "Foo?" gives "Foo".
     */
    private fun postProcessAttrType(modelAttr: DtoAttributeModel, attrTypeFqn: String): String =
        when {
            modelAttr.nullable && !attrTypeFqn.endsWith("?") -> attrTypeFqn + "?"
            !modelAttr.nullable && attrTypeFqn.endsWith("?") -> attrTypeFqn.substring(0, attrTypeFqn.length - 1)
            else -> attrTypeFqn
        }

    private fun getAttrTypeFqn(modelAttr: DtoAttributeModel, dtoJavaClass: PsiClass, dtoClass: KtClassOrObject): String {
        val collectionType = KtEntityWriter.getCollectionType(modelAttr.attribute)
        var attrType = getTypeFqn(dtoJavaClass, modelAttr)
                .convertJavaTypeToKotlinTypeIfNeeded(project)

        // If the attribute type is already the same collection kind, its generics are kept but the
        // model's collection FQN is used. Otherwise the type is wrapped. For example, collection
        // "kotlin.collections.Set" with type "kotlin.String" gives
        // "kotlin.collections.Set<kotlin.String>".
        if (collectionType != null) {
            val modelCollection = KtCollectionType.from(collectionType)
            val attrTypeCollectionType = KtCollectionType.from(attrType)

            attrType = if (KtCollectionType.isSame(modelCollection, attrTypeCollectionType)) {
                val generics = Fqn.ofFullName(attrType).generics
                Fqn.ofFullName(collectionType).wrap(*generics.toTypedArray()).getName(true)
            } else {
                "$collectionType<$attrType>"
            }
        }

        // Entity-typed attributes keep the computed text; other types use the writer's rendering
        // when a Kotlin writer is available.
        return if (modelAttr.attribute.type is Entity) attrType else getEntityWriter()?.renderType(modelAttr.attribute, dtoClass) ?: attrType
    }

    /**
     * Adds nothing for NoSerializable. The serialVersionUID is added only for
     * SerializableWithVersionUID.
     */
    private fun addSerializableImpl(model: DTOModel, dtoClass: PsiClass) {
        val serializableType = model.serializableType
        if (serializableType == ProjectState.SerializableType.NoSerializable) return

        val entityWriter = getEntityWriter() ?: return
        entityWriter.addSerializableParentIfNeeded(dtoClass)
        if (serializableType == ProjectState.SerializableType.SerializableWithVersionUID) {
            entityWriter.addSerialVersionUID(dtoClass)
        }
    }

    /**
     * Returns null when the Kotlin EntityWriter service is not a KtEntityWriter.
     */
    private fun getEntityWriter(): KtEntityWriter? {
        val ew = LanguageServiceManager.getInstance(project).getService(KotlinLanguage.INSTANCE, EntityWriter::class.java)
        return if (ew is KtEntityWriter) ew else null
    }

    /**
     * Skips attributes that have no DTO class name.
     */
    override fun createInnerClass(ownerDtoClass: PsiClass, model: DTOModel, modelAttr: DtoAttributeModel, createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>) {
        val dtoClassName = modelAttr.dtoClassName ?: return

        var classSource = "data class $dtoClassName()"
        val entityFqn = modelAttr.entityFqn
        val dtoClassComment = JpaPluginProjectConfig.getInstance(project).state.dtoClassComment
        val classComment = completeClassDocumentation(project, entityFqn, dtoClassComment)
        if (classComment.isNotBlank()) {
            classSource = "/**\n * $classComment\n */\n ".trimIndent() + classSource
        }

        // The class is parsed in a physical dummy file whose analysis context is the owner DTO, so
        // references resolve as they would inside the owner.
        val subDtoFile = elementFactory.createPhysicalFile("_Dummy_$dtoClassName.${KotlinFileType.INSTANCE.defaultExtension}", classSource)
        subDtoFile.setAnalysisContext(ownerDtoClass)
        val subDtoClass = markAsGenerated(subDtoFile.classes[0])

        assert(ownerDtoClass is KtLightClass)
        val ktDtoClass = (ownerDtoClass as KtLightClass).kotlinOrigin as? KtClassOrObject ?: return
        val ktDtoClassBody = ktDtoClass.getOrCreateBody()

        val element = amplicodeGeneratingEnv(project) {
            // Inserting before the closing brace makes the nested class the last member of the
            // owner body.
            ktDtoClassBody.addBefore((subDtoClass as KtLightClass).kotlinOrigin!!, ktDtoClassBody.rBrace)
        }

        // addBefore returns the inserted copy. Its light class is recorded in createdClasses and
        // then filled in by a recursive initDTOClass.
        val subDto = element!!.toLightElement() as PsiClass
        createdClasses.add(subDto.createSmartPointer())

        initDTOClass(subDto, createModelByAttribute(ownerDtoClass.project, model, modelAttr), createdClasses)
    }

    override fun getTemplateName(model: DTOModel): String {
        return if (model.isKotlinDataClass) {
            "com.telsaria.ampjpb.NewDataClass.kt"
        } else {
            "com.telsaria.ampjpb.NewClass.kt"
        }
    }

    /**
     * The template is converted from Javadoc to KDoc syntax before the comment text is completed.
     */
    override fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String {
        return ProjectionCreator.completeClassCommentText(
            project, entityFqn,
            with(ProjectionCreator) { documentationTemplate.replaceJavaDocByKotlinDoc() }
        )
    }
}
