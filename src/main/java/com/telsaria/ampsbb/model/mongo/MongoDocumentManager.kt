/*
 * Keeps the Lombok annotations on a document class in line with the Lombok flags of its Entity
 * model. checkLombokAnnotations runs only in Lombok projects and builds an AnnotationModel for
 * each annotation. It hands each one to checkAnnotation, which adds a missing needed annotation as
 * rendered Java text and deletes a present one that is not needed. When the entity uses @Data, the
 * annotations that @Data covers are never added. An existing one of them is deleted only if
 * isDefaultLombokAnnotation finds nothing but default values on it.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModel
import com.telsaria.ampintellij.backend.ed.annotation.AnnotationModelBuilder
import com.telsaria.ampintellij.backend.ed.annotation.BooleanParameter
import com.telsaria.ampintellij.backend.ed.annotation.JavaAnnotationRenderer
import com.telsaria.ampjpb.backend.ed.indexing.LombokService
import com.telsaria.ampjpb.config.JpaPluginProjectConfig
import com.telsaria.ampjpb.config.ProjectState
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.getDeclaredAttributes
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiAnnotationMethod
import com.intellij.psi.PsiClass

@Service(Service.Level.PROJECT)
class MongoDocumentManager(val project: Project) {
    private val projectState: ProjectState = JpaPluginProjectConfig.getInstance(project).state
    private val lombokService = LombokService.getInstance(project)
    /**
     * Turns a built AnnotationModel into annotation source text for addAnnotation.
     */
    private val renderer = JavaAnnotationRenderer()

    fun checkLombokAnnotations(entity: Entity, entityClass: PsiClass) {
        if (!lombokService.isLombokProject) {
            return
        }

        // chain=true is wanted only when the entity uses Lombok setters and the project state asks
        // for builder-style setters.
        checkAnnotation(AnnotationModel.builder("lombok.experimental.Accessors").add("chain", "true", false), entityClass,
            entity.isLombokSetter && projectState.useBuilderSetters)

        val isLombokData = entity.isLombokData

        // @Data itself goes through the normal add and remove path, because isLombokData is passed
        // as its needed flag and not as the fourth argument.
        checkAnnotation(AnnotationModel.builder("lombok.Data"), entityClass, isLombokData)
        checkAnnotation(AnnotationModel.builder("lombok.Getter"), entityClass, entity.isLombokGetter, isLombokData)
        checkAnnotation(AnnotationModel.builder("lombok.Setter"), entityClass, entity.isLombokSetter, isLombokData)
        val toStringBuilder = AnnotationModel.builder("lombok.ToString")
        // This parameter matters only when @ToString is added. An existing @ToString is left as
        // written, and in the @Data case only the annotation name is used.
        if (entity.isLombokOnlyExplicitlyIncluded) {
            toStringBuilder.add("onlyExplicitlyIncluded", BooleanParameter(true))
        }
        checkAnnotation(toStringBuilder, entityClass, entity.isLombokToString, isLombokData)
        checkAnnotation(AnnotationModel.builder("lombok.Builder"), entityClass, entity.isLombokBuilder)
        checkAnnotation(AnnotationModel.builder("lombok.experimental.SuperBuilder"), entityClass, entity.isLombokSuperBuilder)
        checkAnnotation(AnnotationModel.builder("lombok.AllArgsConstructor"), entityClass, entity.isLombokAllArgsConstructor)
        checkAnnotation(AnnotationModel.builder("lombok.NoArgsConstructor"), entityClass, entity.isLombokNoArgsConstructor, isLombokData)
        checkAnnotation(AnnotationModel.builder("lombok.RequiredArgsConstructor"), entityClass, entity.isLombokRequiredArgsConstructor, isLombokData)
        checkAnnotation(AnnotationModel.builder("lombok.EqualsAndHashCode"), entityClass, entity.isLombokEqualsAndHashCode, isLombokData)
    }

    private fun checkAnnotation(
        builder: AnnotationModelBuilder,
        entityClass: PsiClass,
        annotationNeeded: Boolean,
        isLombokData: Boolean = false
    ) {
        val annotationModel = builder.build()
        val annFqn = annotationModel.fqn
        val annotation = entityClass.getAnnotation(annFqn)
        // In this branch annotationNeeded is ignored. Example: with @Data on, a bare @Getter is
        // deleted as redundant, while an annotation holding a non-default value is kept. An absent
        // annotation stays absent, because the null-safe delete is skipped.
        if (isLombokData) {
            // Annotations with only default values are covered by @Data
            if (!isDefaultLombokAnnotation(annFqn, entityClass)) {
                return
            }

            annotation?.delete()
            return
        }

        // A present annotation is kept unchanged even if its attributes differ from the builder's
        // model.
        if (annotation == null) {
            if (annotationNeeded) {
                val annText = renderer.render(annotationModel)
                entityClass.addAnnotation(annText)
            }
        } else {
            if (!annotationNeeded) {
                annotation.delete()
            }
        }
    }

    private fun isDefaultLombokAnnotation(annotationFqn: String, psiClass: PsiClass): Boolean {
        // An absent annotation counts as default, so the caller's delete then does nothing.
        val annotation = psiClass.getAnnotation(annotationFqn) ?: return true

        val attributesList = annotation.getDeclaredAttributes()

        if (attributesList.isEmpty()) return true

        for (pair in attributesList) {
            val reference = pair.reference
            val resolved = reference?.resolve()
            // Attributes that don't resolve to an annotation method, or whose method has no
            // default, are skipped, so they never make the annotation non-default.
            if (resolved !is PsiAnnotationMethod) continue

            val defaultValue = resolved.defaultValue
            if (defaultValue == null) continue

            val value = pair.value

            // AnnotationUtil.equal compares the written value with the declared default, and one
            // mismatch is enough to keep the annotation.
            if (!AnnotationUtil.equal(value, defaultValue)) return false
        }

        return true
    }

    companion object {
        fun getInstance(project: Project): MongoDocumentManager = project.service()
    }
}
