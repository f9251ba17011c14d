package com.telsaria.ampjpb.backend.ed

import com.telsaria.ampintellij.backend.ed.annotation.KotlinAnnotationRenderer
import com.telsaria.ampjpb.backend.kotlin.getFqn
import com.telsaria.ampjpb.backend.kotlin.shortenReferences
import com.telsaria.ampjpb.backend.kotlin.toAnnotationClass
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityAttribute
import com.intellij.openapi.project.Project
import com.intellij.psi.util.ClassUtil
import org.jetbrains.kotlin.analysis.api.analyze
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.KaAllowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisFromWriteAction
import org.jetbrains.kotlin.analysis.api.permissions.allowAnalysisOnEdt
import org.jetbrains.kotlin.analysis.api.symbols.KaPropertySymbol
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtElement
import org.jetbrains.kotlin.psi.KtProperty
import org.jetbrains.kotlin.psi.KtPsiFactory

open class KtEntityWriter(
        private val project: Project,
        private val annotationRenderer: KotlinAnnotationRenderer,
        private val shortNamesAnnotationRenderer: KotlinAnnotationRenderer
) : EntityWriter {
    private val elementFactory = KtPsiFactory(project)

    private fun modifyExistingAnnotationsK1(property: KtDeclaration, entity: Entity, attribute: EntityAttribute) {
        for (annotation in property.annotationEntries) {
            // Entries whose class or qualified name cannot be resolved are skipped rather than
            // treated as unknown annotations.
            val className = annotation.toAnnotationClass() ?: continue
            val annotationFqn = className.getFqn() ?: continue
            val annotationName = ClassUtil.extractClassName(annotationFqn)

            processingModifyExistingAnnotations(entity, attribute, annotation, annotationName)
            additionalProcessingModifyExistingAnnotations(entity, attribute, annotation, annotationName)
        }
    }

    @OptIn(KaAllowAnalysisFromWriteAction::class, KaAllowAnalysisOnEdt::class)
    private fun modifyExistingAnnotationsK2(property: KtProperty, entity: Entity, attribute: EntityAttribute) {
        // analysis may be requested from a write action on the EDT
        val entryNames = allowAnalysisFromWriteAction {
            allowAnalysisOnEdt {
                // Annotations are taken from the backing field symbol, so only field-targeted
                // annotations are collected; a non-property symbol yields null and the method
                // returns.
                analyze(property) {
                    (property.symbol as? KaPropertySymbol)?.backingFieldSymbol?.annotations
                            ?.mapNotNull { annotation ->
                                modifyExistingAnnotationsK2ToNameEntryPair(annotation)
                            }?.toMap()
                }
            }
        } ?: return

        // Entries are keyed by fully qualified name, so two entries of the same annotation class
        // collapse into one.
        entryNames.forEach {
            val annotationName = ClassUtil.extractClassName(it.key)
            processingModifyExistingAnnotations(entity, attribute, it.value, annotationName)
            additionalProcessingModifyExistingAnnotations(entity, attribute, it.value, annotationName)
        }
    }

    private fun processingModifyExistingAnnotations(entity: Entity, attribute: EntityAttribute, annotation: KtAnnotationEntry, annotationName: String) {
        val currAnnotation = attrAnnotations[annotationName]
        // Annotations that are not registered, or not marked as modifiable, are left untouched.
        if (currAnnotation == null || !currAnnotation.isModify) {
            return
        }
        if (currAnnotation.isInsert(attribute, entity)) {
            val existingParams = getExistingParams(annotation)
            val annParams = LinkedHashMap(existingParams)
            // Rendered with short names so the comparison against existing parameters, which are
            // written as in source, is not thrown off by qualification.
            val generateParams = getAnnotationParams(currAnnotation, attribute, entity, shortNamesAnnotationRenderer)

            // if annotation not changed, no need to replace
            if (!currAnnotation.isChangeParams(attribute, annParams, generateParams, entity.module)) {
                return
            }

            // Parameters are rendered again with the qualified renderer here, since the inserted
            // text must resolve before references are shortened.
            val model = currAnnotation.generateModel(attribute, entity, getAnnotationParams(currAnnotation, attribute, entity, annotationRenderer), project)
            val newAnnotationText = annotationRenderer.render(model)
            val newAnnotation = elementFactory.createAnnotationEntry(newAnnotationText)
            // The replaced annotation is rendered with fully qualified names, so references are
            // shortened afterwards to restore imports and short names.
            val insertedAnnotation = annotation.replace(newAnnotation)
            shortenReferences(insertedAnnotation as KtElement)
        } else {
            // An annotation whose insert condition no longer holds for this attribute is removed
            // from the declaration.
            annotation.delete()
        }
    }

}
