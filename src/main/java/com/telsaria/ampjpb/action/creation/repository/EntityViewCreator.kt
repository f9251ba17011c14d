/*
 * Generates Blaze-Persistence entity view classes from an EntityView model. createEntityView
 * renders a file template inside a write command and takes the first class of the new file. It
 * attaches the parent, then builds sub views for the model's attributes, then adds attribute
 * members and the view annotations. Sub views are either nested classes or separate files, and
 * each is built through the same steps, so nesting can go to any depth. Subclasses supply the
 * language-specific steps, and the companion maps existing views to their entities.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo.ClassValueAttribute
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo.StringValueAttribute
import com.telsaria.ampjpb.backend.ed.annotation.TargetType
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.events.ExceptionEvent
import com.telsaria.ampjpb.ed.JpaAnnotationHelper
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.DirectoryUtil
import com.telsaria.ampjpb.util.sourceRoot
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiClassOwner
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

/**
 * Language service for the class which provides ability to create an entity view.
 */
@Suppress("UnstableApiUsage")
abstract class EntityViewCreator : HLanguageService {

    companion object : HLanguageService.Provider<EntityViewCreator>(EntityViewCreator::class.java) {
        /**
         * Finds every class annotated with EntityView in the whole project scope and maps each
         * view's qualified name to the canonical type of the class literal in its value attribute.
         * Returns an empty map when the search yields null. A class is skipped when its value is
         * not a class literal or its type cannot be resolved.
         */
        fun getAllEntityViewsToEntityMap(project: Project): Map<String, String> {
            val query = JpaAnnotationHelper.findAnnotatedClasses(
                "com.blazebit.persistence.view.EntityView",
                GlobalSearchScope.allScope(project),
                project
            ) ?: return emptyMap()
            val list = query.toList()
            return list.mapNotNull {
                val expression = it.getAnnotation("com.blazebit.persistence.view.EntityView")
                    ?.findAttributeValue("value") as? PsiClassObjectAccessExpression
                    ?: return@mapNotNull null
                val entityClassName = expression.operand?.type?.canonicalText ?: return@mapNotNull null
                it.qualifiedName!! to entityClassName
            }.toMap()
        }


    }

    /**
     * Creates an entity view java or kt file based on props provided by [entityView].
     *
     * @param entityView data class that keeps all information about selected EntityView model, have all
     * required data for creating an EntityView.
     *
     * @param selectedDirectory target directory where entity view file must be created. Can't be
     * null.
     *
     * @return created entity view PsiClass.
     *
     */
    fun createEntityView(entityView: EntityView, selectedDirectory: PsiDirectory): PsiClass? {
        val project = selectedDirectory.project
        val templateManager = FileTemplateManager.getInstance(project)
        // Starts from the manager's default template properties and adds this view's class and
        // package names.
        val props = templateManager.defaultProperties
        props.setProperty("NAME", entityView.className)
        props.setProperty("PACKAGE_NAME", entityView.packageName)

        val template = templateManager.getJ2eeTemplate(getTemplateName())
        return try {
            // Rendering the template and every later PSI edit run in one write command. Its
            // result, the new class or null, becomes the method's result.
            WriteCommandAction.runWriteCommandAction(project, Computable {
                val createdElement = FileTemplateUtil.createFromTemplate(template, entityView.className, props, selectedDirectory)
                val entityViewClassOwner: PsiClassOwner =
                    createdElement.containingFile as? PsiClassOwner ?: return@Computable null
                // Throws when the created file holds no class, and the catch below turns that into
                // a null result.
                val entityViewClass = entityViewClassOwner.classes.get(0)

                // The parent is attached and sub views are created before this class's own
                // attributes and annotations are added.
                entityView.parent?.let { addParent(it, entityViewClass) }

                createExternalObjects(entityViewClass, entityView)
                initEntityViewClass(entityViewClass, entityView)
                entityViewClass
            })
        } catch (e: Exception) {
            ExceptionEvent("Exception while trying to create blaze-persistence entity view: '${entityView.className}'", e).post(project)
            null
        }
    }

    protected abstract fun addParent(parentFqn: String, psiClass: PsiElement)

    /**
     * Get the name of the template for the entity view.
     *
     * @return String template name.
     */
    protected abstract fun getTemplateName(): String


    /**
     * Appends EntityView, whose class value is the entity FQN joined to the language's
     * class-access suffix. If that suffix were ".class", com.acme.User would become
     * com.acme.User.class. UpdatableEntityView and CreatableEntityView are added only when their
     * flags are set. Nothing is appended when no AnnotationAppender is found for the element.
     */
    private fun generateAnnotationsForEntityView(
        entityViewClass: PsiElement,
        entityView: EntityView
    ) {
        AnnotationAppender.getInstance(entityViewClass)?.let {
            it.append(
                entityViewClass.toUElement() as UDeclaration, arrayOf(
                    AnnotationInfo(
                        "com.blazebit.persistence.view.EntityView",
                        ClassValueAttribute(entityView.entityFqn + getClassAccessElement())
                    )
                )
            )
        }
        if (entityView.isUpdatable) {
            AnnotationAppender.getInstance(entityViewClass)?.let {
                it.append(
                    entityViewClass.toUElement() as UDeclaration, arrayOf(
                        AnnotationInfo(
                            "com.blazebit.persistence.view.UpdatableEntityView"
                        )
                    )
                )
            }
        }

        if (entityView.isCreatable) {
            AnnotationAppender.getInstance(entityViewClass)?.let {
                it.append(
                    entityViewClass.toUElement() as UDeclaration, arrayOf(
                        AnnotationInfo(
                            "com.blazebit.persistence.view.CreatableEntityView"
                        )
                    )
                )
            }
        }
    }

    protected abstract fun getClassAccessElement(): String

    /**
     * Returns without changes when the attribute has no sub view class name, or when either the
     * temporary class or the inner class cannot be created.
     */
    private fun createInnerClass(
        ownerEntityViewClass: PsiElement,
        model: EntityView,
        modelAttr: EntityViewAttributeModel
    ) {
        val entityViewClassName = modelAttr.entityViewClassName ?: return
        val project = ownerEntityViewClass.project

        val templateManager = FileTemplateManager.getInstance(project)
        val props = templateManager.defaultProperties
        props.setProperty("NAME", entityViewClassName)
        // Renders the same template as a nested class with an empty class doc. PACKAGE_NAME is not
        // set for a nested class.
        props.setProperty("IS_NESTED_CLASS", "true")
        props.setProperty("CLASS_JAVA_DOC", "")

        val template = templateManager.getJ2eeTemplate(getTemplateName())
        val classTemplate = template.getText(props)
        // The template text is parsed into a class in a temporary file, and the class that
        // addClass returns is the one added to the owner. All later edits target that added class.
        val innerEntityViewClass = createClassInTmpFile(classTemplate, ownerEntityViewClass.project) ?: return
        val addedInnerClass = addClass(ownerEntityViewClass, innerEntityViewClass) ?: return
        val innerEntityViewModel = createModelByAttribute(model, modelAttr)

        // Recurses through createExternalObjects, so the nested view's own sub views are built
        // before its parent, attributes and annotations.
        createExternalObjects(addedInnerClass, innerEntityViewModel)
        innerEntityViewModel.parent?.let { addParent(it, addedInnerClass) }
        initEntityViewClass(addedInnerClass, innerEntityViewModel)
    }

    protected abstract fun createClassInTmpFile(classTemplate: String, project: Project): PsiElement?
    protected abstract fun addClass(ownerClass: PsiElement, innerClass: PsiElement): PsiElement?


    private fun initEntityViewClass(entityViewClass: PsiElement, entityView: EntityView) {
        // Attributes are added before the view annotations.
        addAttributesToInterface(entityViewClass, entityView)
        generateAnnotationsForEntityView(entityViewClass, entityView)
    }

    /**
     * Attributes of type NEW_NESTED_CLASS become inner classes of the given class, and those of
     * type NEW_CLASS become separate files. All other subclass types produce nothing here.
     */
    private fun createExternalObjects(entityViewClass: PsiElement, model: EntityView) {
        model.attributes.forEach { modelAttr ->
            when (modelAttr.subClassType) {
                SubDtoType.NEW_NESTED_CLASS -> {
                    createInnerClass(entityViewClass, model, modelAttr)
                }
                SubDtoType.NEW_CLASS -> {
                    createNewEntityViewClass(entityViewClass, model, modelAttr)
                }
                else -> {
                }
            }
        }
    }

    // Create entity view which data class attribute represents.
    private fun createNewEntityViewClass(
        ownerEntityViewClass: PsiElement,
        model: EntityView, modelAttr: EntityViewAttributeModel
    ) {
        val entityViewFqn = modelAttr.entityViewFqn
        val packageName = ClassUtil.extractPackageName(entityViewFqn)
        // Returns without creating anything when the owner class has no source root.
        val psiDirectory = ownerEntityViewClass.sourceRoot ?: return
        val foundDirectory = DirectoryUtil.findOrCreatePackageDirectory(psiDirectory, packageName)
        if (entityViewFqn != null) {
            val entityViewClassName = ClassUtil.extractClassName(entityViewFqn)
            // An existing file with this class name and any known source extension stops creation,
            // so an existing view is not overwritten.
            SourceLanguage.allExtensions().forEach { ext ->
                if (foundDirectory.findFile("$entityViewClassName.$ext") != null) {
                    return
                }
            }
        }
        // When entityViewFqn is null the file check above is skipped. createModelByAttribute then
        // throws IllegalStateException, and the enclosing createEntityView catches it, posts it
        // and returns null.
        val newModel = createModelByAttribute(model, modelAttr)
        // Reuses the full file-creation path, including its own write command and error handling,
        // for the separate view.
        createEntityView(newModel, foundDirectory)
    }

    /**
     * Builds a sub view model from one attribute. It throws IllegalStateException when the class
     * name is missing, or when the FQN is missing for a non-nested view. A nested view gets an
     * empty package name.
     */
    private fun createModelByAttribute(model: EntityView, modelAttr: EntityViewAttributeModel): EntityView {
        val newClassName = modelAttr.entityViewClassName ?: throw IllegalStateException("Sub Entity View Class name is empty")
        val newPackageName = if (modelAttr.subClassType == SubDtoType.NEW_NESTED_CLASS) ""
        else {
            val entityViewFqn = modelAttr.entityViewFqn ?: throw  IllegalStateException("Entity View FQN is null")
            ClassUtil.extractPackageName(entityViewFqn)
        }

        // The entity of a sub view is taken from the first nested attribute's entityFqn. This
        // throws if modelAttr has no attributes.
        val view = EntityView(modelAttr.attributes[0].entityFqn).apply {
            className = newClassName
            packageName = newPackageName
            // The creatable and updatable flags are inherited from the owning view, while the
            // parent comes from the attribute.
            isUpdatable = model.isUpdatable
            isCreatable = model.isCreatable
            parent = modelAttr.parent
            // The list is cleared first so it holds only the attribute's sub attributes.
            attributes.clear()
            attributes.addAll(modelAttr.attributes)
        }
        return view
    }

    protected abstract fun addAttributesToInterface(psiClass: PsiElement, entityView: EntityView)

    /**
     * Helper for subclasses that adds mapping annotations to an attribute's getter. A non-id
     * attribute gets Mapping only when its name differs from its unflattened path or its entity
     * attribute name, and the unflattened path takes precedence. For example, name ownerName with
     * unFlatName owner.name gives Mapping("owner.name").
     */
    protected fun addAnnotationsToAttributes(
        psiElement: PsiElement,
        attribute: EntityViewAttributeModel,
        entityView: EntityView,
        project: Project
    ) {
        val propertyName = attribute.name
        if (!attribute.entityAttribute.isId) {
            if (attribute.unFlatName != propertyName || attribute.entityAttribute.name != propertyName) {
                val relatedElement = if (attribute.unFlatName != propertyName)
                    attribute.unFlatName
                else
                    attribute.entityAttribute.name
                AnnotationAppender.getInstance(psiElement)?.run {
                    append(psiElement.toUElement() as UDeclaration,
                        arrayOf(
                            AnnotationInfo("com.blazebit.persistence.view.Mapping",
                                StringValueAttribute(relatedElement))),
                        false,
                        TargetType.GETTER)

                }
            }
        }
        EntitySearch.getInstance(project).findByQualifiedName(entityView.entityFqn)
        // An id attribute gets IdMapping, which carries a value under the same name rule as
        // Mapping and is bare otherwise.
        if (attribute.entityAttribute.isId) {
            val entityClass = EntitySearch.getInstance(project).findByQualifiedName(entityView.entityFqn)
            // An id from a different entity is annotated only when that entity is a superclass of
            // the view's entity. Otherwise, or when the view's entity cannot be found, the method
            // returns without adding anything.
            if (entityView.entityFqn != attribute.entityFqn) {
                if (entityClass == null || !InheritanceUtil.getSuperClasses(entityClass).any() { it.qualifiedName == attribute.entityFqn }) {
                    return
                }
            }
            val annotationInfo = if (attribute.unFlatName != propertyName || attribute.entityAttribute.name != propertyName) {
                val relatedElement = if (attribute.unFlatName != propertyName)
                    attribute.unFlatName
                else
                    attribute.entityAttribute.name
                AnnotationInfo("com.blazebit.persistence.view.IdMapping", StringValueAttribute(relatedElement))

            } else {
                AnnotationInfo("com.blazebit.persistence.view.IdMapping")
            }
            AnnotationAppender.getInstance(psiElement)?.run {
                append(psiElement.toUElement() as UDeclaration,
                    arrayOf(annotationInfo), false, TargetType.GETTER)
            }
        }
    }
}
