package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMember
import java.util.LinkedList
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.asJava.elements.KtLightField
import org.jetbrains.kotlin.asJava.toLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.KtSuperTypeListEntry
import org.jetbrains.kotlin.psi.psiUtil.findFunctionByName

open class KtEntityWriter(private val project: Project, private val elementFactory: KtPsiFactory) : EntityWriter {

    @OptIn(KaAllowAnalysisOnEdt::class)
    @Suppress("DEPRECATION")
    private fun extractSuperToNewParent(superClassEntry: KtSuperTypeListEntry, parentClass: KtClassOrObject) {
        // The copy is what gets added, so the original entry stays in place and unchanged.
        val superClassEntryToAdd = superClassEntry.copy() as KtSuperTypeListEntry

        // the supertype is rendered fully qualified so it still resolves in the new parent
        @OptIn(KaAllowAnalysisFromWriteAction::class)
        val qualifiedTypeRefText = allowAnalysisFromWriteAction {
            // Analysis runs inside a write action on the EDT, which the analysis API rejects
            // unless both permissions are granted explicitly.
            allowAnalysisOnEdt {
                analyze(superClassEntry) {
                    superClassEntry.typeReference?.type?.let { renderType(it) }
                }
            }
        }
        // When the type cannot be resolved, the copied entry keeps its original text as written.
        if (qualifiedTypeRefText != null) {
            val newTypeReference = elementFactory.createType(qualifiedTypeRefText)
            superClassEntryToAdd.typeReference?.replace(newTypeReference)
        }
        parentClass.addSuperTypeListEntry(superClassEntryToAdd)
    }

    private fun addCommentAttribute(entityClass: KtClassOrObject, attribute: EntityAttribute, property: KtProperty) {
        val commentText = calculateCommentText(attribute, property.text)

        // Without a template helper for this class no comment is written.
        val templateHelper = TemplateHelper.getInstance(entityClass) ?: return

        // Both the light class and the comment text are asserted non-null; a missing light class
        // or a null comment text throws here.
        templateHelper.addCommentToEndOfClass(entityClass.toLightClass()!!, commentText!!, "\n")
    }

    private fun methodsToSource(entity: Entity, entityClass: KtClassOrObject) {
        if (!entity.hasEqualsAndHashCode()) return

        val attrNames =
            entity.attributes
                .asSequence()
                .filter { !it.isId && !it.isTransient && !it.isObsolete && !it.isOneToMany && !it.isManyToMany }
                .map { it.name }
                .toSet()

        if (attrNames.isEmpty()) return

        val equalsMethod = entityClass.findFunctionByName("equals")
        val hashCodeMethod = entityClass.findFunctionByName("hashCode")
        // Both methods are generated only when neither exists, so a class with just one of them is
        // left untouched rather than getting a mismatched pair.
        if (equalsMethod == null && hashCodeMethod == null) {
            val toInsert = LinkedList<String>()
            //equals
            val returnImpl = StringBuilder()
            val iterator = attrNames.iterator()
            while (iterator.hasNext()) {
                val attrName = iterator.next()
                // The generated equals reads like "a == other.a && b == other.b"; the separator is
                // added only between names, so a single attribute yields no trailing "&&".
                returnImpl.append(attrName)
                    .append(" == ").append(EQUALS_VAR_NAME).append(".").append(attrName)
                if (iterator.hasNext()) {
                    returnImpl.append(" &&\n            ") //12 spaces for better format
                }
            }

            toInsert.add(
                String.format(
                    EQUALS_TEMPLATE,
                    entity.className,
                    returnImpl.toString(),
                    completeEqualsCheckParameterExpr()
                )
            )
            //hashcode
            toInsert.add(
                String.format(
                    "override fun hashCode(): Int = java.util.Objects.hash(%1\$s)",
                    attrNames.joinToString(", ")
                )
            )
            if (!toInsert.isEmpty()) {
                insertMethods(entityClass, toInsert)
            }
        }
    }

    private fun completeEqualsCheckParameterExpr(): String {
        // Hibernate is checked before Spring Boot, so a project matching both gets the Hibernate
        // class comparison; either form compares the unproxied class of both sides.
        return if (HProjectUtils.isHibernateProject(project)) {
            "other == null || org.hibernate.Hibernate.getClass(this) != org.hibernate.Hibernate.getClass(other)"
        } else if (HProjectUtils.isSpringBootProject(project)) {
            "other == null || org.springframework.data.util.ProxyUtils.getUserClass(this) != org.springframework.data.util.ProxyUtils.getUserClass(other)"
        } else {
            "javaClass != other?.javaClass"
        }
    }

    protected open fun entityAnnotationsToPsi(entity: Entity, psiClass: KtClassOrObject) {
        // The sequence generator is handled separately because it works from the generator and
        // module rather than from the whole entity.
        checkSequenceGeneratorAnnotation(entity.sequenceGenerator, psiClass, entity.module)

        checkEntityAnnotation(entity, psiClass)
        checkMappedSuperclassAnnotation(entity, psiClass)
        checkImmutableAnnotation(entity, psiClass)
        checkTableAnnotation(entity, psiClass)

        checkDiscriminatorAnnotation(entity, psiClass)

        checkEmbeddableAnnotation(entity, psiClass)
        checkInheritanceAnnotations(entity, psiClass)

        checkAttributeOverrideAnnotation(entity, psiClass)
        checkTypeDefsAnnotation(entity, psiClass)

        checkNamedQueriesAnnotation(entity, psiClass)

        checkHibernateEnversAuditedAnnotation(entity, psiClass)

        addCommentAnnotation(entity, psiClass)

        checkBatchSizeAnnotation(entity, psiClass)
    }

    private fun checkEmbeddableAnnotation(entity: Entity, entityClass: KtClassOrObject) {
        entityClass.checkPlainAnnotation(
            project.getJpaFqn(entity.module, JpaEntityAnnotation.Embeddable),
            entity.isEmbeddable
        )
    }

    fun KtClassOrObject.checkPlainAnnotation(fqn: String, isNeeded: Boolean) {
        // Presence is made to match isNeeded: the annotation is added and its references shortened
        // when absent but needed, and deleted when present but not needed.
        val ann = this.findAnnotation(fqn)
        if (ann == null) {
            if (isNeeded) {
                shortenReferences(addAnnotation("@$fqn"))
            }
        } else {
            if (!isNeeded) {
                ann.delete()
            }
        }
    }

    open fun checkInheritanceAnnotations(entity: Entity, entityClass: KtClassOrObject) {
        checkInheritanceAnnotation(entity, entityClass)
        checkDiscriminatorColumnAnnotation(entity, entityClass)
        checkPrimaryKeyAnnotation(entity, entityClass)
    }

    override fun commitAttributeToPsi(
        entity: EntityPsi,
        attribute: EntityAttribute,
        member: PsiMember,
        isCommitUnknownType: Boolean
    ) {
        // All edits from one properties editor share a group id and global undo, so they undo
        // together across files.
        WriteCommandAction.writeCommandAction(project, entity.psiClass.containingFile)
            .withGroupId("Studio entity properties editor's write action").withGlobalUndo().run {

                // Members other than fields are accepted but nothing is written for them.
                when (member) {
                    is PsiField -> {
                        // Every PsiField reaching here must be a light field backed by a Kotlin
                        // property; any other field fails the cast or the non-null assertion.
                        val property = (member as KtLightField).kotlinOrigin!! as KtProperty
                        modifyAttribute(entity as Entity, attribute, property, isCommitUnknownType)
                    }

                    else -> {
                    }
                }
            }

    }

    override fun commitAttributeToPsi(entity: EntityPsi, attribute: EntityAttribute, member: PsiMember) {
        // This overload never commits attributes of an unknown type.
        commitAttributeToPsi(entity, attribute, member, false)
    }

    companion object {

        /**
         * %1\$s entity class name
         * %2\$s comparison part like 'id1 == other.id1 && id2 == other.id2'
         * %3\$s check whether other is null or of a different class
         */
        // language=Kotlin
        private lateinit var EQUALS_TEMPLATE: String

        /**
         * Must match the parameter name used in the equals template, since the comparison text
         * refers to it directly.
         */
        private const val EQUALS_VAR_NAME = "other"
    }

}
