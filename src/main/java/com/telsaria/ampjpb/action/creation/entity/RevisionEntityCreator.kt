/*
 * Builds an Envers revision entity class and annotates it with @RevisionEntity. The entity model
 * has its own revision number and timestamp attributes, or a parent entity when one is given, and
 * EntityCreator turns it into a class. If a new listener is requested, a listener class is also
 * generated with a superclass and stub methods that cast the revision object to the entity's fully
 * qualified name. The public entry points run the work in a write command unless write access is
 * already held, so the PSI changes form one undoable step. Open methods let subclasses change the
 * stub text and the suffix that forms a class reference.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.model.ClassModel
import com.telsaria.ampjpb.model.Datatype
import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributeModel
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.NewClassModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

open class RevisionEntityCreator : HLanguageService {
    /**
     * Convenience overload: builds the entity model from the raw fields first, then goes through
     * the same write-access handling as the model-based overload.
     */
    fun createRevisionEntity(className: String, packageName: String, tableName: String, revNumberType: Datatype, revNumberName: String, revTimestampType: Datatype, revTimestampName: String,
                             parent: Entity?, directory: PsiDirectory, revListener: ClassModel?, language: SourceLanguage, project: Project): PsiClass? {
        val entityModel = createRevisionEntityModel(className, packageName, tableName, revNumberType, revNumberName, revTimestampType, revTimestampName, parent, project)
        return createRevisionEntity(entityModel, directory, revListener, language, project)
    }

    fun createRevisionEntity(entityModel: EntityModel,
                             directory: PsiDirectory,
                             revListener: ClassModel?,
                             language: SourceLanguage,
                             project: Project): PsiClass? {
        val application = ApplicationManager.getApplication()
        // When the caller already holds write access, the work runs directly instead of opening a
        // second command. Otherwise it is wrapped in a named command with global undo, because
        // creating files and annotations changes PSI. Either way the result may be null.
        return if (application.isWriteAccessAllowed) {
            createRevisionEntityClass(entityModel, directory, revListener, language, project);
        } else {
            WriteCommandAction.writeCommandAction(project)
                    .withName("Create Entity")
                    .withGlobalUndo()
                    .compute<PsiClass, RuntimeException> {
                        createRevisionEntityClass(entityModel, directory, revListener, language, project);
                    }
        }
    }

    /**
     * Returns without creating anything if no template helper exists for the language or class
     * creation fails, so a missing listener class is not reported to the caller.
     */
    private fun createRevisionListenerClass(revListener: NewClassModel, revisionEntityFqn: String, project: Project, language: SourceLanguage) {
        val templateHelper = TemplateHelper.getInstance(project, language.language) ?: return
        val createdClass = templateHelper.createClass(revListener.className, revListener.packageName, revListener.rootDirectory, project) ?: return
        // Without an explicit parent, the plain RevisionListener interface becomes the superclass.
        // This also decides below whether the extra entityChanged stub is added.
        val revListenerParent = revListener.parentFqn ?: "org.hibernate.envers.RevisionListener"
        templateHelper.addSuperclass(createdClass, revListenerParent)
        // Stubs that fail to parse or to be added are skipped one by one. Each added method has
        // its references shortened, because the stub text spells out fully qualified type names.
        getMethodsText(revisionEntityFqn, revListenerParent).forEach { methodText ->
            val method = templateHelper.createMethodFromText(methodText, createdClass)
            if (method != null) {
                val addedMethod = templateHelper.addElementToClass(createdClass, method, 0)
                if (addedMethod != null) {
                    templateHelper.shortenReferences(addedMethod)
                }
            }
        }
    }

    private fun createRevisionEntityClass(entityModel: EntityModel,
                                          directory: PsiDirectory,
                                          revListener: ClassModel?,
                                          language: SourceLanguage,
                                          project: Project): PsiClass? {
        // psiClass is null when entity creation yields no class. The annotation step is then
        // skipped and null is returned, but a requested listener class is still generated.
        val entityCreationResult = EntityCreator(project).create( null, entityModel, directory, language)
        var psiClass = entityCreationResult?.entity?.classes?.firstOrNull()
        if (revListener is NewClassModel) {
            // The listener stubs need the entity's qualified name. For example, package com.acme
            // with class CustomRevisionEntity gives com.acme.CustomRevisionEntity, and an empty
            // package gives just CustomRevisionEntity.
            createRevisionListenerClass(revListener, if(entityModel.packageName.isNotEmpty()) entityModel.packageName + "." + entityModel.className else entityModel.className, project, language)
        }
        // With any listener, new or existing, the annotation gets a class-valued attribute: the
        // qualified name plus getClassAccessElement, for example com.acme.MyListener.class. An
        // empty package drops the leading dot. Without a listener, @RevisionEntity has no value.
        val revEntity = if (revListener == null) AnnotationInfo("org.hibernate.envers.RevisionEntity") else AnnotationInfo("org.hibernate.envers.RevisionEntity", AnnotationInfo.ClassValueAttribute((if(revListener.packageName.isNotEmpty()) revListener.packageName + "." else "") + revListener.className + getClassAccessElement()))
        val templateHelper = TemplateHelper.getInstance(project, language.language)
        psiClass?.toUElement(UDeclaration::class.java)?.let {
            // The annotations that append returns have their references shortened. If the UAST
            // conversion or the appender is unavailable, the class is returned without the
            // annotation.
            AnnotationAppender.getInstance(psiClass)?.append(it, arrayOf(revEntity), false)?.forEach { psiAnnotation ->
                templateHelper?.shortenReferences(psiAnnotation)
            }
        }
        return psiClass
    }

    /**
     * Always yields a newRevision stub that casts the revision object to the entity type. An
     * entityChanged stub is added only when the parent is exactly EntityTrackingRevisionListener,
     * the interface that declares that extra callback. The list is mutable so overrides can extend
     * it.
     */
    protected open fun getMethodsText(revisionEntityFqn: String, parentFqn: String): MutableList<String> {
        return mutableListOf("""@Override public void newRevision(Object revisionEntity) {
$revisionEntityFqn customRevisionEntity =  ($revisionEntityFqn) revisionEntity;
        // TODO ("Not yet implemented")
}""").apply {
            if (parentFqn == "org.hibernate.envers.EntityTrackingRevisionListener") {
                add("""@Override
public void entityChanged(Class entityClass, String entityName, Object entityId, org.hibernate.envers.RevisionType revisionType, Object revisionEntity) {
$revisionEntityFqn customRevisionEntity = ($revisionEntityFqn) revisionEntity;
        // TODO ("Not yet implemented")
}""")
            }
        }
    }

    /**
     * Suffix appended to the listener's qualified name to form the class literal in the
     * annotation. ".class" suits Java source, and overrides can return another form.
     */
    protected open fun getClassAccessElement(): String {
        return ".class";
    }

    protected open fun addMethodToClass(psiClass: PsiClass, psiElement: PsiElement): PsiElement? {
        return psiClass.add(psiElement)
    }

    /**
     * The companion extends HLanguageService.Provider for RevisionEntityCreator and holds the
     * defaults for the entity's name, table and two revision attributes.
     */
    companion object : HLanguageService.Provider<RevisionEntityCreator>(RevisionEntityCreator::class.java) {
        const val DEFAULT_CLASS_NAME = "CustomRevisionEntity"

        const val DEFAULT_TABLE_NAME = "revinfo"

        val DEFAULT_REV_TIMESTAMP_TYPE = Datatypes.BasicDatatype.PLong

        const val DEFAULT_REV_TIMESTAMP_NAME = "timestamp";

        val DEFAULT_REV_NUMBER_TYPE = Datatypes.BasicDatatype.PInt

        const val DEFAULT_REV_NUMBER_NAME = "id";

        /**
         * With a parent entity, the model inherits from it and gets no attributes of its own.
         * Without one, it declares an id attribute marked as revision number and a mandatory
         * attribute marked as revision timestamp.
         */
        fun createRevisionEntityModel(className: String, packageName: String, tableName: String, revNumberType: Datatype, revNumberName: String, revTimestampType: Datatype, revTimestampName: String,
                                      parent: Entity?, project: Project): EntityModel {
            val result = EntityModel(className, packageName).apply {
                isPersistentEntity = true
                isRevisionEntity = true
                table = tableName
                isImmutable
            }
            if (parent != null) {
                result.parent = parent
            } else {
                result.attributes = listOf(EntityAttributeModel(revNumberName, revNumberType, EntityAttribute.MappingType.DATATYPE).apply {
                    isId = true
                    // The physical column name is generated from the attribute model itself,
                    // inside apply, after its name, type and id flag are set.
                    columnPhysical = EntityDesignHelper.getInstance(project).generateAttributeColumnName(this)
                    isRevisionNumber = true
                }, EntityAttributeModel(revTimestampName, revTimestampType, EntityAttribute.MappingType.DATATYPE).apply {
                    isRevisionTimestamp = true
                    columnPhysical = EntityDesignHelper.getInstance(project).generateAttributeColumnName(this)
                    isMandatory = true
                })
            }
            return result
        }
    }
}
