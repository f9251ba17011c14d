/*
 * Quick fix that creates a new JPA entity from a reference and, when the reference sits on a
 * member, turns that member into a mapped attribute of the new type. A subclass's createEntity
 * produces the entity and the chosen reference type. doInvoke then binds the reference to the new
 * class in a write action, adjusts the attribute model for that reference type and commits it back
 * to PSI through EntityWriter. collectionType, isReferenceType and isAvailable all go through
 * getRefElement, so each depends on the reference element still being valid.
 */
package com.telsaria.ampjpb.inspection.fix

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.action.creation.entity.EntityCreator
import com.telsaria.ampjpb.backend.ed.EntityDesignHelper
import com.telsaria.ampjpb.backend.ed.EntityWriter
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.firstClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.annotation.JoinColumn
import com.telsaria.ampjpb.util.annotation.JoinTable
import com.intellij.codeInsight.FileModificationService
import com.intellij.codeInsight.daemon.QuickFixBundle
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiReference

abstract class AbstractCreateEntityFix(val ref: PsiReference) : AmplicodeBaseIntentionAction() {
    /**
     * Resolves the member that holds the reference through TemplateHelper. Gives null when the
     * element is invalid or has no PSI manager, which also makes isReferenceType false.
     */
    private fun getRefElement(): PsiMember? =
        if (ref.element.isValid && ref.element.manager != null) {
            TemplateHelper.getInstance(ref.element)?.getFieldFromReference(ref)
        } else {
            null
        }

    /**
     * Computed on first access and then cached for this fix instance; null when no referencing
     * member resolves.
     */
    protected val collectionType by lazy {
        getRefElement()?.let { EntityUtil.getCollectionType(it) }
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        return file != null
                && HProjectUtils.isJpaProject(project, file.module())
                && ComponentVisibilityFilter.isNotAcceptable(project).not()
                && (this.isReferenceType().not() || getRefElement() !is PsiClass)
                && EntityUtil.isContainEntity(file)
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (file == null) {
            return
        }
        val host = ref.element
        // Aborts before creating anything when the host element cannot be prepared for writing.
        if (FileModificationService.getInstance().preparePsiElementForWrite(host).not()) return

        val newEntityInfo = createEntity(project, host, file) ?: return
        // Without a referencing member, only the entity is created and no attribute is changed.
        if (isReferenceType().not()) {
            return
        }

        val newEntityClass = newEntityInfo.entity.firstClass ?: return

        // Binding needs its own write action because the fix does not start in one; if the bound
        // result is not a PsiMember, the fix stops.
        val refMember = runWriteAction {
            TemplateHelper.getInstance(file)?.bindToElement(ref, newEntityClass)
        } as? PsiMember ?: return

        val entityClass = EntityUtil.getEntityClass(file) ?: return
        // An invalid attribute wrapper stops the fix before any change to the model.
        val declaringEntity = EntityAttributePsi.getInstance(refMember).takeIf { it.isValid } ?: return

        declaringEntity.model.let { attributeModel ->
            val cardinality = newEntityInfo.referenceType.cardinality
            val entityDesignHelper = EntityDesignHelper.getInstance(project)

            // Only reference types that carry a cardinality become associations. For to-one kinds,
            // ONE_TO_ONE makes this side the owner and any other to-one kind does not, and a
            // column name is generated; to-many kinds get no column here.
            if (cardinality != null) {
                with(attributeModel) {
                    mappingType = EntityAttribute.MappingType.ASSOCIATION
                    this.cardinality = cardinality
                    readOnly = false
                    if (cardinality.isToMany.not()) {
                        owner = cardinality == EntityAttribute.Cardinality.ONE_TO_ONE
                        columnPhysical = entityDesignHelper.generateAttributeColumnName(this)
                    }
                }
            }

            // Assigned for every reference type and overwrites the model's previous values.
            attributeModel.collectionType = collectionType
            attributeModel.type = EntityPsi.getInstance(newEntityClass)

            // Reference types not listed keep the settings made above and get no extra mapping.
            when (newEntityInfo.referenceType) {
                RefEntityCreationDialog.ReferenceType.TRANSIENT -> {
                    attributeModel.isTransient = true
                }
                RefEntityCreationDialog.ReferenceType.EMBEDDED -> {
                    attributeModel.mappingType = EntityAttribute.MappingType.EMBEDDED
                }
                RefEntityCreationDialog.ReferenceType.MANY_TO_MANY -> {
                    EntityPsi.getInstance(entityClass).let { entity ->
                        val joinTable = JoinTable(
                            entityDesignHelper.generateJoinTableName(
                                entity.table,
                                attributeModel.name
                            )
                        )
                        // a reference to the same entity needs distinct join column names
                        val isItselfRef = entity.fqn == attributeModel.type.fqn
                        // For a self-reference the join column gets the suffix _1 and the inverse
                        // column _2; otherwise both suffixes are null and the helper's plain names
                        // are used.
                        joinTable.joinColumns.add(
                            JoinColumn(
                                entityDesignHelper.generateJoinColumnName(
                                    entity, "_1".takeIf { isItselfRef }),
                                entityDesignHelper.generateInverseJoinColumnName(
                                    attributeModel, "_2".takeIf { isItselfRef }
                                )
                            )
                        )
                        attributeModel.joinTable = joinTable
                    }
                }
                RefEntityCreationDialog.ReferenceType.ONE_TO_MANY -> {
                    // If the member already carries JoinColumn, no inverse attribute is created.
                    // Otherwise one is created, and when that succeeds its name becomes mappedBy.
                    if (!declaringEntity.member.hasAnnotation(JpaAttributeAnnotation.JoinColumn.getFqn(project, file.module()))) {
                        EntityUtil.createInverseAttribute(attributeModel, declaringEntity.entity, false)?.let {
                            attributeModel.mappedBy = it.name
                        }
                    }
                }
                RefEntityCreationDialog.ReferenceType.MANY_TO_ONE -> {
                    // Regenerated after the type was set, which replaces any column name assigned
                    // in the cardinality block.
                    attributeModel.columnPhysical = entityDesignHelper.generateAttributeColumnName(attributeModel)
                }
                else -> {}
            }

            // None of the model changes above reach the source until this call writes the
            // attribute onto refMember.
            EntityWriter.getInstance(refMember).let { writer ->
                writer.commitAttributeToPsi(declaringEntity.entity, attributeModel, refMember, true)
            }
        }
    }

    /**
     * Reuses the platform's create-class-from-usage family name.
     */
    override fun getFamilyName() = QuickFixBundle.message("create.class.from.usage.family")

    protected fun isReferenceType() = getRefElement() != null

    /**
     * False so that createEntity runs outside a write action; the writes are wrapped explicitly
     * where they happen.
     */
    override fun startInWriteAction(): Boolean {
        return false
    }

    /**
     * Returning null cancels the fix. The result carries the created entity and the reference type
     * that drives the mapping in doInvoke.
     */
    abstract fun createEntity(
        project: Project,
        element: PsiElement,
        file: PsiFile
    ): EntityCreator.EntityCreateResult?

}
