package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.diff.comparison.ComparisonUtil
import com.intellij.openapi.project.Project
import org.apache.commons.lang3.StringUtils
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.idea.util.findAnnotation
import org.jetbrains.kotlin.name.ClassId
import org.jetbrains.kotlin.name.JvmStandardClassIds
import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory

open class KtEntityWriter(
    private val project: Project,
    private val elementFactory: KtPsiFactory,
    private val annotationRenderer: KotlinAnnotationRenderer
) : EntityWriter {

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun KtProperty.addNewAnnotations(entity: Entity, attr: EntityAttribute) {
        val module = entity.module

        for (attrAnnotation in attrAnnotations.values) {
            val annotationFqn = attrAnnotation.getFqn(this@KtEntityWriter.project, module)
            // ClassId.fromString expects slash-separated segments, so a name like a.b.C becomes
            // a/b/C. The value must not be null, or the double-bang throws.
            val annotationClassId = ClassId.fromString(annotationFqn!!.replace(".", "/"))

            // permit the lookup from a write action and on the EDT
            val ann = allowAnalysisFromWriteAction {
                allowAnalysisOnEdt {
                    analyze(this) {
                        this@addNewAnnotations.findAnnotation(annotationClassId)
                    }
                }
            }
            // An annotation is only added, never replaced. If one with the same class ID is
            // already on the property, it is left as is even when its arguments differ.
            if (ann == null && attrAnnotation.isInsert(attr, entity)) {
                val model = attrAnnotation.generateModel(attr, entity, this.project)
                val code = annotationRenderer.render(model)
                addAnnotation(elementFactory.createAnnotationEntry(code), true)
            }
        }

        // References are shortened once after all annotations are added, so each rendered fully
        // qualified name becomes an import plus a short name.
        shortenReferences()
    }

    private fun deleteUnusedFields(entity: Entity, entityClass: KtClassOrObject) {
        for (declaration in entityClass.declarations) {
            if (declaration is KtProperty) {
                if (!shouldNotBeDeleted(declaration)) {
                    removeProperty(entity, declaration, false)
                }
            }
        }
    }

    private fun removeProperty(entity: Entity, property: KtProperty, forceDelete: Boolean) {
        val fieldName = property.name
        // Properties with a blank name are skipped, even when forceDelete is true.
        if (StringUtils.isBlank(fieldName)) {
            return
        }
        // Without forceDelete, a property is deleted only when the entity has no attribute of that
        // name.
        if (forceDelete || !entity.hasAttribute(fieldName)) {
            property.delete()
        }
    }

    private fun getExistingFields(entity: Entity, entityClass: KtClassOrObject): LinkedHashMap<EntityAttribute, KtProperty> {
        val fields = entityClass.declarations.filterIsInstance<KtProperty>()

        val fieldMap = LinkedHashMap<EntityAttribute, KtProperty>(fields.size)
        // Iterating in reverse means that when two properties resolve to the same attribute, the
        // first one in source order is written last and wins. The map still holds entries in
        // reverse declaration order.
        for (field in fields.reversed()) {
            val fieldName = field.name

            if (fieldName.isNullOrBlank()) continue

            val attr = entity.getAttribute(fieldName)
            if (attr != null) {
                fieldMap[attr] = field
            }
        }

        return fieldMap
    }

    private fun shouldNotBeDeleted(property: KtProperty): Boolean {
        val annotations = property.annotationEntries
        // Anything that is not a var, is JVM-transient, has no annotations, or has only the JPA
        // Transient annotation is kept. Only annotated mutable properties are ever candidates for
        // deletion.
        return isStatic(property)
                || isFinal(property)
                || isTransient(property)
                || annotations.size == 0
                || annotations.size == 1
                && findAnnotation(property, JpaAttributeAnnotation.Transient) != null
    }

    private fun isStatic(property: KtProperty): Boolean {
        // Kotlin properties have no static modifier, so this check never keeps a property.
        return false
    }

    private fun isFinal(property: KtProperty): Boolean {
        return !property.isVar
    }

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun isTransient(property: KtProperty): Boolean {
        return allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                property.findAnnotation(JvmStandardClassIds.TRANSIENT_ANNOTATION_CLASS_ID) != null
            }
        }
    }

    fun setReadOnly(property: KtCallableDeclaration, readOnly: Boolean) {
        KtEntityAttributeUpdater.getInstance(property).makeReadonly(property, readOnly)
    }

    override fun checkTypeDefsAnnotation(entity: Entity, psiClass: KtClassOrObject) {
        val typeDefs = findAnnotation(psiClass, "org.hibernate.annotations.TypeDefs")
        val typeDef = findAnnotation(psiClass, "org.hibernate.annotations.TypeDef")

        if (entity.hibernateTypes.isEmpty() && typeDefs == null && typeDef == null) {
            return
        }

        // If both TypeDef and TypeDefs are present, the single TypeDef is the one compared against
        // the generated annotation. Both are still deleted before the replacement is added.
        val annotation = typeDef ?: typeDefs

        // With no hibernate types left, any existing TypeDef or TypeDefs annotation is removed and
        // nothing is generated.
        if (entity.hibernateTypes.isEmpty()) {
            typeDef?.delete()
            typeDefs?.delete()
        } else {
            val generatedAnnotation = createTypeDefAnnotation(entity)

            // The old annotation is replaced only when the generated text differs from the
            // existing one once whitespace is ignored. This avoids rewriting the file over
            // formatting alone.
            if (generatedAnnotation != null
                && (annotation == null
                || !ComparisonUtil.isEquals(annotation.text, generatedAnnotation.text, ComparisonPolicy.IGNORE_WHITESPACES))
            ) {
                typeDef?.delete()
                typeDefs?.delete()

                psiClass.addAnnotation(generatedAnnotation).shortenReferences()
            }
        }
    }
}
