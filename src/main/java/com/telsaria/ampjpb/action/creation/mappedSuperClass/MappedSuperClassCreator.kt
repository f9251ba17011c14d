/*
 * Extracts chosen attributes and methods of a JPA entity class into a mapped superclass, which is
 * either newly created or the entity's existing parent, and moves them with IntelliJ's
 * PullUpProcessor. Before the move, collectMembers applies any column name, nullability or
 * uniqueness changes from the model to the entity's attributes. It records @AttributeOverride or
 * @AssociationOverride entries for them and merges those into one overrides container on the
 * entity. It can also move the id field's sequence generator annotation to class level.
 * Language-specific steps are abstract and supplied by subclasses obtained through the
 * HLanguageService provider.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationRenderer
import com.telsaria.ampintellij.backend.ed.annotation.ArrayParameter
import com.telsaria.ampintellij.backend.ed.annotation.IntParameter
import com.telsaria.ampintellij.backend.ed.annotation.ReferenceParameter
import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityModel
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import com.intellij.refactoring.memberPullUp.PullUpProcessor
import com.intellij.refactoring.util.DocCommentPolicy
import com.intellij.refactoring.util.classMembers.MemberInfo
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.toUElement

abstract class MappedSuperClassCreator(val project: Project) : HLanguageService {

    companion object : HLanguageService.Provider<MappedSuperClassCreator>(MappedSuperClassCreator::class.java)

    /**
     * Returns null when the new class cannot be created, or when an existing superclass is
     * requested but the entity has no parent. collectMembers runs first, so the overrides and
     * generator edits are written into the entity before any member leaves it.
     */
    fun createMappedSuperclass(model: MappedSuperclassModel, targetDirectory: PsiDirectory): PsiClass? {
        val targetClass = model.entity.psiClass
        val methods = targetClass.collectMembers(model)

        val parentClass = if (!model.isExistMappedSuperclass) {
            val instance = EntityCreator.getInstance(project)
            // The new class is created as a mapped superclass in the target directory's package.
            // It uses Java when the entity is Java and Kotlin otherwise, and the first class of
            // the created file is taken.
            instance.create(
                null,
                EntityModel(model.className, targetDirectory.getPackage()).apply { isMappedSuperclass = true },
                targetDirectory,
                if (targetClass.language == JavaLanguage.INSTANCE) SourceLanguage.JAVA else SourceLanguage.KOTLIN
            )?.entity?.classes?.firstOrNull()?.apply {
                // Postponed document operations are flushed and the document is unblocked before
                // EntityWriter edits the freshly created file through PSI.
                PsiDocumentManager.getInstance(project)
                    .doPostponedOperationsAndUnblockDocument(containingFile.viewProvider.document)
                EntityWriter.getInstance(this).pullUpExtendsList(targetClass, this, targetDirectory)
            } ?: return null
        } else {
            (model.entity.parent ?: return null).psiClass!!
        }

        /**
         * ASIS keeps the doc comments of moved members unchanged.
         */
        val processor = PullUpProcessor(
            targetClass,
            parentClass,
            methods.toTypedArray(),
            DocCommentPolicy(DocCommentPolicy.ASIS)
        )
        processor.moveMembersToBase()

        val writer = EntityWriter.getInstance(parentClass)
        /**
         * Runs after the move, so it also covers the fields that were just pulled up.
         */
        for (field in parentClass.fields) {
            writer.addNewLinesIfNeed(field)
        }

        /**
         * Subclass hook that runs after the move and receives the processor that performed it.
         */
        convertParentReturnTypes(targetClass, parentClass, processor)

        /**
         * Runs last, so fully qualified names inserted by the earlier steps get shortened; it is
         * skipped when no TemplateHelper exists for the class.
         */
        TemplateHelper.getInstance(parentClass)?.shortenReferences(parentClass)

        return parentClass
    }

    abstract fun prepareAnnotationText(annotationFqn: String): String

    abstract fun convertParentReturnTypes(targetClass: PsiClass, parentClass: PsiClass, pullUpProcessor: PullUpProcessor)

    private fun PsiClass.collectMembers(superclassModel: MappedSuperclassModel): List<MemberInfo> {
        // Runs before the attribute loop, so the id field carries the new generator name when it
        // is collected and pulled up.
        if (superclassModel.isMoveSequenceGeneratorToEntity) {
            moveSequenceGenerator(this, superclassModel)
        }
        val members = mutableListOf<MemberInfo>()
        val columnOverrideAnnotations = mutableListOf<AnnotationModel>()
        val joinColumnOverridesAnnotations = mutableListOf<AnnotationModel>()

        for (item in superclassModel.attributesInfo) {
            // Attributes whose element is not a PsiMember get neither overrides nor a move.
            val psiMember = item.entityAttribute.psiElement as? PsiMember ?: continue

            val entityAttribute = item.entityAttribute
            val existColumnName = entityAttribute.column
            val existColumnNullable = !entityAttribute.isMandatory
            val existColumnUnique = entityAttribute.isUnique

            // A null in the model means "keep the existing value". For example, with existing
            // column "user_name", a null columnName keeps "user_name", while "login" counts as a
            // change.
            val attrColumnName = item.columnName ?: existColumnName
            val attrColumnNullable = item.nullable ?: existColumnNullable
            val attrColumnUnique = item.unique ?: existColumnUnique

            // addColumnModel is called before the model is edited and committed, so the override
            // describes the attribute's current column. The entity keeps its old mapping while the
            // moved attribute takes the new one.
            if (existColumnName != attrColumnName || existColumnNullable != attrColumnNullable ||
                existColumnUnique != attrColumnUnique
            ) {
                // add @AttributeOverride/@AssociationOverride annotation to the target entity class
                if (entityAttribute.cardinality == null) {
                    // A null cardinality marks a basic attribute and leads to an
                    // @AttributeOverride; otherwise the attribute is treated as an association and
                    // gets an @AssociationOverride.
                    addColumnModel(psiMember, entityAttribute, columnOverrideAnnotations, false)
                } else {
                    addColumnModel(psiMember, entityAttribute, joinColumnOverridesAnnotations, true)
                }

                // change the attribute column and physical name and commit it in PSI
                val attributeModel = entityAttribute.model
                if (existColumnName != attrColumnName) {
                    attributeModel.column = attrColumnName
                    attributeModel.columnPhysical = attrColumnName
                }
                if (existColumnNullable != attrColumnNullable) {
                    // Nullable is the inverse of mandatory, so nullable=false is stored as
                    // isMandatory=true.
                    attributeModel.isMandatory = !attrColumnNullable
                }
                if (existColumnUnique != attrColumnUnique) {
                    attributeModel.isUnique = attrColumnUnique
                }
                EntityWriter.getInstance(this).commitAttributeToPsi(superclassModel.entity, attributeModel, psiMember)
            }
            // Every attribute that is a PsiMember is queued for the pull-up, whether or not it
            // changed.
            addMemberInfo(psiMember, superclassModel.entity, members)
        }

        for (item in superclassModel.methodsInfo) {
            val psiMember = item.method.psiElement ?: continue
            addMemberInfo(psiMember, superclassModel.entity, members)
        }

        // Each kind of override container is rewritten only when at least one override of that
        // kind was collected.
        if (columnOverrideAnnotations.isNotEmpty()) {
            updateAnnotationOverrides(this, columnOverrideAnnotations, false)
        }
        if (joinColumnOverridesAnnotations.isNotEmpty()) {
            updateAnnotationOverrides(this, joinColumnOverridesAnnotations, true)
        }

        return members
    }

    private fun moveSequenceGenerator(targetClass: PsiClass, superclassModel: MappedSuperclassModel) {
        val entityAttributes = superclassModel.attributesInfo
        val newGeneratorName = superclassModel.generatorName
        // Returns with no changes when there is no id attribute, the id is not a PsiField, or it
        // has no generator name.
        val idInfo = entityAttributes.find { it.entityAttribute.isId } ?: return
        val attrId = idInfo.entityAttribute ?: return
        val attrIdModel = attrId.model
        val attrField = attrId.psiElement as? PsiField ?: return

        val module: Module? = targetClass.module()
        val attrIdSequenceGeneratorFqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(project, module)
        val attrIdHasSequenceAnn = attrField.hasAnnotation(attrIdSequenceGeneratorFqn)
        val attrIdAnnGenerator = attrIdModel.generatorName ?: return
        val attrIdAnnName = attrIdModel.sequenceOrTableGeneratorName
        val attrIdAnnInitValue = attrIdModel.initialValue
        val attrIdAnnAllocSize = attrIdModel.allocationSize

        // Renames the id's generator to the new name. When no sequence name is set, the old
        // generator name is kept as the sequence name. For example, "seq_gen" with an empty
        // sequence name and new name "base_gen" gives sequence name "seq_gen" and generator
        // "base_gen".
        if (attrIdAnnGenerator != newGeneratorName) {
            if (attrIdAnnName.isNullOrEmpty()) {
                attrIdModel.sequenceOrTableGeneratorName = attrIdAnnGenerator
            }
            attrIdModel.generatorName = newGeneratorName
            EntityWriter.getInstance(targetClass).commitAttributeToPsi(superclassModel.entity, attrIdModel, attrField)
        }

        val newAnnText: String
        // An existing field-level @SequenceGenerator is removed from the field and its text is
        // reused verbatim at class level.
        val existAnn = attrField.getAnnotation(attrIdSequenceGeneratorFqn)
        if (existAnn != null) {
            newAnnText = existAnn.text
            existAnn.delete()
        } else {
            // Without a field annotation and with an unchanged name there is nothing to move.
            if (attrIdAnnGenerator == newGeneratorName) {
                return
            }
            val entitySequenceAnn = superclassModel.entity.sequenceGenerator
            if (entitySequenceAnn != null && !attrIdHasSequenceAnn) {
                // The entity's sequence generator supplies the values, and an empty sequenceName
                // falls back to that generator's name.
                val seqName = entitySequenceAnn.sequenceName.ifEmpty { entitySequenceAnn.name }
                newAnnText = getSequenceGeneratorText(
                    module,
                    newGeneratorName,
                    seqName,
                    entitySequenceAnn.initialValue,
                    entitySequenceAnn.allocationSize
                )
            } else {
                newAnnText = getSequenceGeneratorText(
                    module,
                    newGeneratorName,
                    attrIdAnnName.takeUnless { it.isNullOrEmpty() } ?: attrIdAnnGenerator,
                    attrIdAnnInitValue,
                    attrIdAnnAllocSize
                )
            }
        }

        // Adds the generator to the class when the class has none, and otherwise replaces the
        // existing class annotation. The appender expects the text without its leading "@".
        val entityAnn = AnnotationUtil.findAnnotation(targetClass, attrIdSequenceGeneratorFqn)
        if (entityAnn == null) {
            AnnotationAppender.getInstance(targetClass)?.append(targetClass.toUElement() as UDeclaration, arrayOf(AnnotationInfo(deleteFirstAt(newAnnText))))
        } else {
            replaceAnnotation(targetClass, entityAnn, newAnnText)
        }
    }

    private fun getSequenceGeneratorText(
        module: Module?,
        generatorName: String,
        seqName: String,
        initValue: Int,
        allocSize: Int
    ): String {
        val fqn = JpaAttributeAnnotation.SequenceGenerator.getFqn(project, module)
        val newAnnBuilder = AnnotationModel.builder(fqn)
            .add("name", generatorName)
            .add("sequenceName", seqName)
        // Values equal to the defaults are omitted. For example, an initValue equal to
        // DEFAULT_INITIAL_VALUE produces no initialValue attribute.
        if (initValue != EntityAttribute.DEFAULT_INITIAL_VALUE) {
            newAnnBuilder.add("initialValue", IntParameter(initValue))
        }
        if (allocSize != EntityAttribute.DEFAULT_ALLOCATION_SIZE) {
            newAnnBuilder.add("allocationSize", IntParameter(allocSize))
        }
        return annotationRenderer.render(newAnnBuilder.build())
    }

    abstract fun addMemberInfo(psiMember: PsiMember, superEntity: Entity, members: MutableList<MemberInfo>)

    private fun addColumnModel(
        psiMember: PsiMember,
        entityAttribute: EntityAttribute,
        annotationModels: MutableList<AnnotationModel>,
        isAssociation: Boolean
    ) {
        // An attribute with no column name adds no override.
        val columnName = entityAttribute.column ?: return
        val module: Module? = psiMember.module()
        val columnFqn: String
        val overridesFqn: String
        val attrName: String
        if (isAssociation) {
            columnFqn = JpaAttributeAnnotation.JoinColumn.getFqn(project, module)
            overridesFqn = JpaAttributeAnnotation.AssociationOverride.getFqn(project, module)
            attrName = "joinColumns"
        } else {
            columnFqn = JpaAttributeAnnotation.Column.getFqn(project, module)
            overridesFqn = JpaAttributeAnnotation.AttributeOverride.getFqn(project, module)
            attrName = "column"
        }
        val columnAnn = psiMember.getAnnotation(columnFqn)
        // Reusing the member's annotation text keeps all of its attributes. Without one, a minimal
        // annotation carrying only the name is rendered.
        val columnText = if (columnAnn != null) {
            columnAnn.text
        } else {
            AnnotationModel.builder(columnFqn)
                .add("name", columnName)
                .build()
                .let { annotationRenderer.render(it) }
        }

        // The column text is passed through the subclass hook and inserted raw as a reference
        // value. Associations wrap it in an array for joinColumns, while basic attributes use it
        // directly for column.
        val columnAnnValue = ReferenceParameter(prepareAnnotationText(columnText!!))
        val value = if (isAssociation) {
            ArrayParameter(listOf(columnAnnValue))
        } else {
            columnAnnValue
        }

        val annotationOverride = AnnotationModel.builder(overridesFqn)
            .add("name", entityAttribute.name)
            .add(attrName, value)
            .build()
        annotationModels.add(annotationOverride)
    }

    abstract fun replaceAnnotation(psiClass: PsiClass, oldAnnotation: PsiAnnotation, newAnnotationFqn: String)

    /**
     * Gathers the override annotations standing directly on the class together with those nested
     * in the container's value array, then deletes them all. They are returned as models built
     * from their text without the "@", so updateAnnotationOverrides can re-emit them inside one
     * container.
     */
    private fun getAttributesOverrides(psiClass: PsiClass, singleAnnFqn: String, arrayAnnFqn: String): List<AnnotationModel> {
        val annotationList = mutableListOf<PsiAnnotation>()
        val annotations = AnnotationUtil.findAllAnnotations(psiClass, listOf(singleAnnFqn), false)
        annotationList.addAll(annotations)

        AnnotationUtil.findAnnotation(psiClass, arrayAnnFqn)?.let { attrOverridesAnn ->
            annotationList
                .addAll(StudioAnnotationUtil.getArrayValueAnnotations(attrOverridesAnn, "value"))
        }

        annotationList.forEach {
            it.delete()
        }

        return annotationList.map { AnnotationModel.builder(deleteFirstAt(it.text)).build() }
    }

    private fun updateAnnotationOverrides(
        psiClass: PsiClass,
        attrOverrides: List<AnnotationModel>,
        isAssociation: Boolean
    ) {
        val module: Module? = psiClass.module()
        val overrideFqn: String
        val overridesFqn: String
        if (isAssociation) {
            overrideFqn = JpaAttributeAnnotation.AssociationOverride.getFqn(project, module)
            overridesFqn = JpaAttributeAnnotation.AssociationOverrides.getFqn(project, module)
        } else {
            overrideFqn = JpaAttributeAnnotation.AttributeOverride.getFqn(project, module)
            overridesFqn = JpaAttributeAnnotation.AttributeOverrides.getFqn(project, module)
        }
        val attrOverridesBuilder = AnnotationModel.builder(overridesFqn)
        val existAttrOverrides = getAttributesOverrides(psiClass, overrideFqn, overridesFqn)
        // Existing overrides come first and new ones after. For example, 2 existing entries and 1
        // new one give a container of 3 entries, rendered one entry per line.
        val totalOverrideValue = ArrayParameter(existAttrOverrides + attrOverrides)
        val attributeOverridesText = annotationRenderer.render(
            attrOverridesBuilder
                .add("value", totalOverrideValue.multiline())
                .build()
        )

        // When the container was present, getAttributesOverrides has already emptied it, and here
        // it is replaced with the merged text; otherwise a new container is appended without its
        // leading "@".
        val attrOverridesAnn = AnnotationUtil.findAnnotation(psiClass, overridesFqn)
        if (attrOverridesAnn == null) {
            AnnotationAppender.getInstance(psiClass)?.append(
                psiClass.toUElement() as UDeclaration, arrayOf(AnnotationInfo(deleteFirstAt(attributeOverridesText)))
            )
        } else {
            replaceAnnotation(psiClass, attrOverridesAnn, attributeOverridesText)
        }
    }

    protected fun deleteFirstAt(annotationFqn: String): String = annotationFqn.substringAfter("@")

    /**
     * Renders every annotation this class generates, including the leading "@" that deleteFirstAt
     * strips where the appender needs it.
     */
    abstract val annotationRenderer: AnnotationRenderer
}
