/*
 * Builds DTO classes from a DTOModel by rendering a template, and creates any sub-DTO classes the
 * model's attributes ask for. create renders the class, records a smart pointer to it in
 * createdClasses and then hands the class to the subclass's initDTOClass. createExternalObjects
 * sends each attribute either to createInnerClass or to createNewDtoClass. createNewDtoClass
 * builds a child model and calls create again, so a single createdClasses list gathers every class
 * produced in one run, each parent ahead of the classes made while initialising it.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.util.AmplicodeTemplate
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.ClassUtil
import java.util.ArrayList

abstract class DtoCreator : HLanguageService {

    companion object : HLanguageService.Provider<DtoCreator>(DtoCreator::class.java)

    /**
     * dtoCreator must add all new classes to {@code createdClasses} list
     */
    fun create(model: DTOModel, targetDirectory: PsiDirectory,
               createdClasses: MutableList<SmartPsiElementPointer<PsiClass>> = ArrayList()): PsiClass? {
        val project = model.project
        try {
            // The template callback fills CLASS_JAVA_DOC from the project's dtoClassComment
            // setting, which the subclass formats for the entity.
            val template = AmplicodeTemplate(project, this.getTemplateName(model)) { properties ->
                val entityFqn = model.entityFqn

                properties.setProperty("CLASS_JAVA_DOC",
                        completeClassDocumentation(project, entityFqn, JpaPluginProjectConfig.getInstance(project).state.dtoClassComment)
                )
            }
            // If the template yields no class, null is returned before anything is added to
            // createdClasses.
            val dtoClass = template.createClass(Fqn(model.className, model.packageName), targetDirectory)
                    ?: return null

            // A smart pointer is used because initDTOClass changes the PSI. Returning
            // pointer.element re-resolves the class afterwards, and the result may be null if the
            // class was invalidated.
            val pointer = dtoClass.createSmartPointer()
            createdClasses.add(pointer)

            initDTOClass(dtoClass, model, createdClasses)
            return pointer.element
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create spring projection: '" + model.className + "'", e).post(project)
        }
        return null
    }

    abstract fun getTemplateName(model: DTOModel): String

    abstract fun completeClassDocumentation(project: Project, entityFqn: String?, documentationTemplate: String): String

    abstract fun initDTOClass(dtoClass: PsiClass, model: DTOModel, createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>)


    /**
     * The child model takes its class name, entityFqn and attributes from the attribute and copies
     * every generation flag from the parent. A nested class gets an empty package. Otherwise, for
     * example, dtoFqn "com.acme.dto.AddressDto" gives the package "com.acme.dto". A missing name,
     * or a missing FQN for a non-nested class, throws IllegalStateException.
     */
    protected fun createModelByAttribute(project: Project, model: DTOModel, modelAttr: DtoAttributeModel): DTOModel {
        val newClassName = modelAttr.dtoClassName ?: throw IllegalStateException("Sub DTO Class name is empty")
        val newPackageName =
            if (modelAttr.subDtoType == SubDtoType.NEW_NESTED_CLASS) {
                ""
            } else {
                val dtoFqn = modelAttr.dtoFqn ?: throw IllegalStateException("DTO FQN is null")
                ClassUtil.extractPackageName(dtoFqn)
            }

        val subTree = DTOModel(project).apply {
            className = newClassName
            packageName = newPackageName

            isEqualsHashCode = model.isEqualsHashCode
            isToString = model.isToString
            isAllArgsConstructor = model.isAllArgsConstructor
            isMutable = model.isMutable
            entityFqn = modelAttr.entityFqn
            isFluentSetters = model.isFluentSetters
            isJavaRecord = model.isJavaRecord
            isJsonIgnoreUnknownProperties = model.isJsonIgnoreUnknownProperties
            serializableType = model.serializableType
            // The list is cleared first so that the child holds only the attribute's own
            // sub-attributes.
            attributes.clear()
            attributes.addAll(modelAttr.attributes)
        }
        return subTree
    }

    fun createExternalObjects(dtoClass: PsiClass, model: DTOModel, createdClasses: MutableList<SmartPsiElementPointer<PsiClass>> = ArrayList()) {
        // Only NEW_NESTED_CLASS and NEW_CLASS attributes create classes; FLAT, EXIST_CLASS and
        // null are skipped.
        for (modelAttr in model.attributes) {
            if (modelAttr.subDtoType == SubDtoType.NEW_NESTED_CLASS) {
                createInnerClass(dtoClass, model, modelAttr, createdClasses)
            } else if (modelAttr.subDtoType == SubDtoType.NEW_CLASS) {
                createNewDtoClass(dtoClass, model, modelAttr, createdClasses)
            }
        }
    }

    /**
     * dtoCreator must add all new classes to {@code createdClasses} list
     */
    protected fun createNewDtoClass(
        ownerDtoClass: PsiClass,
        model: DTOModel,
        modelAttr: DtoAttributeModel,
        createdClasses: MutableList<SmartPsiElementPointer<PsiClass>> = ArrayList()
    ) {
        val packageName = ClassUtil.extractPackageName(modelAttr.dtoFqn)
        // Nothing is created when the owner class has no source root.
        val sourceRoot = ownerDtoClass.sourceRoot ?: return
        // The package directory is found or created before the existence check, so it may be
        // created even when the class is then skipped.
        val foundDirectory = DirectoryUtil.findOrCreatePackageDirectory(
            sourceRoot,
            packageName
        )
        // The class is skipped if a file named after the class in dtoFqn, with any SourceLanguage
        // extension (for example AddressDto.<ext>), already exists in that directory.
        if (modelAttr.dtoFqn?.let { dtoFqn ->
                SourceLanguage.allExtensions().any { ext ->
                    null != foundDirectory.findFile(ClassUtil.extractClassName(dtoFqn) + ".$ext")
                }
            } == true) {
            return
        }
        val newModel = createModelByAttribute(ownerDtoClass.project, model, modelAttr)
        // This recurses, because create calls initDTOClass for the new model, which can create
        // further sub-DTOs.
        create(newModel, foundDirectory, createdClasses)
    }

    /**
     * dtoCreator must add all new classes to {@code createdClasses} list
     */
    abstract fun createInnerClass(
        ownerDtoClass: PsiClass,
        model: DTOModel,
        modelAttr: DtoAttributeModel,
        createdClasses: MutableList<SmartPsiElementPointer<PsiClass>>
    )

    abstract fun generateFields(dtoClass: PsiClass, model: DTOModel, anchor: PsiElement? = null): List<PsiElement>

    /**
     * A non-entity type, or an attribute whose subDtoType is null or FLAT, keeps the attribute
     * type's FQN. EXIST_CLASS and NEW_CLASS use dtoFqn when it is set. For NEW_NESTED_CLASS, an
     * owner com.acme.dto.OrderDto with nested name AddressDto gives
     * com.acme.dto.OrderDto.AddressDto. Any other case falls back to the type's FQN.
     */
    protected fun getTypeFqn(dtoClass: PsiClass, modelAttr: DtoAttributeModel): String {
        val type = modelAttr.type

        if (type !is Entity || modelAttr.subDtoType == null || modelAttr.subDtoType == SubDtoType.FLAT) {
            return type.fqn
        }

        if ((modelAttr.subDtoType == SubDtoType.EXIST_CLASS || modelAttr.subDtoType == SubDtoType.NEW_CLASS)
            && modelAttr.dtoFqn != null) {
            return modelAttr.dtoFqn!!
        }

        if (modelAttr.subDtoType == SubDtoType.NEW_NESTED_CLASS) {
            val dtoClassFqn = dtoClass.qualifiedName
            val dtoClassPackageName = ClassUtil.extractPackageName(dtoClassFqn)

            if (dtoClassFqn != null) {
                // A blank package adds no leading dot, so OrderDto in the default package gives
                // OrderDto.AddressDto.
                return (if (dtoClassPackageName.isNullOrBlank()) "" else "$dtoClassPackageName.") +
                        "${ClassUtil.extractClassName(dtoClassFqn)}" +
                        ".${modelAttr.dtoNestedClassName}"
            }
        }
        return type.fqn
    }

    /**
     * The attribute's DTO constraints replace the constraints of its entity attribute model, and
     * the EntityWriter for dtoClass then renders that model's validation annotations.
     */
    protected fun getValidationAnnotationsText(dtoClass: PsiClass, modelAttr: DtoAttributeModel): List<String> {
        val constraints = modelAttr.constraints
        val fakeAttrModel: EntityAttributeModel =
            modelAttr.attribute.model.apply {
                this.constraints.clear()
                this.constraints.addAll(constraints)
            }
        val entityWriter = EntityWriter.getInstance(dtoClass)
        return entityWriter.getValidationAnnotationsText(EntityPsi.getInstance(dtoClass), fakeAttrModel)
    }
}
