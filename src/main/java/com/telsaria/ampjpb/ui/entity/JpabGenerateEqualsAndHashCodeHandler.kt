/*
 * Picks which key attributes an entity's generated `equals` and `hashCode` should use, then hands
 * them to `JpabEqualsAndHashCodeGenerator` to write. Embeddable classes first show a chooser with
 * every qualifying field preselected, and the keys are narrowed to the fields the user keeps.
 * Other classes use their key fields directly. If the chooser is cancelled, nothing happens. If no
 * keys remain, a message is shown instead.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.generator.JpabEqualsAndHashCodeGenerator
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.SimpleId
import com.telsaria.ampjpb.model.getKeyFields
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.SimpleMemberChooser
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.generation.PsiFieldMember
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField

/**
 * Passed to the generator's `write` to decide whether code goes at the caret.
 */
class JpabGenerateEqualsAndHashCodeHandler(val insertAtCaretPosition: Boolean = false) {

    fun generate(project: Project, psiClass: PsiClass, editor: Editor? = null) {
        val selectedKeys = if (hasEmbeddableAnnotation(psiClass, project)) {
            // Cancelling the dialog returns null here, which ends generation silently. An empty
            // selection instead reaches the message below.
            val selectedFields = FieldChooserDialog(project, psiClass).showAndGetSelectedFields() ?: return
            // Keeps only the key fields the user chose, matching them by their underlying
            // `PsiField`.
            psiClass.getKeyFields(true).filter { (it as SimpleId).member in selectedFields }
        } else {
            psiClass.getKeyFields()
        }
        // An empty selection shows a message and stops generation with nothing written.
        if (selectedKeys.isEmpty()) {
            Messages.showMessageDialog(project, EntityResourceBundle.message("generate.equals.and.hashcode.empty.fields"), "No fields found", null)
            return
        }
        val generator = JpabEqualsAndHashCodeGenerator(project, psiClass, selectedKeys)
        // Without an explicit editor, the generator writes into an editor already open on the
        // class, if there is one.
        generator.write(editor = editor ?: psiClass.findExistingEditor(), insertAtCaretPosition = insertAtCaretPosition)
    }

    private fun hasEmbeddableAnnotation(psiClass: PsiClass, project: Project) =
            psiClass.hasAnnotation(getJpaFqn(project, psiClass.module(), JpaEntityAnnotation.Embeddable))

    class FieldChooserDialog(
            val project: Project,
            val psiClass: PsiClass
    ) {
        // Used to resolve the JPA annotation names for this class's module.
        val module: Module? = psiClass.module()

        // Returns null on cancel, which callers treat differently from an empty list.
        fun showAndGetSelectedFields(): List<PsiField>? {
            val dialog = fieldsChooserDialog
            return if (dialog.showAndGet()) {
                dialog.selectedElements?.map { it.element as PsiField }
            } else null
        }

        // A fresh dialog is built on each access, with all offered fields already selected.
        private val fieldsChooserDialog: SimpleMemberChooser
            get() {
                val fields = filterFields().map(::PsiFieldMember)
                val dialog = SimpleMemberChooser(fields.toTypedArray(), false, true, project, null, arrayOf(), "Choose attributes to include")
                dialog.selectElements(fields.toTypedArray())
                return dialog
            }

        // `allFields` also includes fields inherited from superclasses.
        private fun filterFields(): List<PsiField> =
                psiClass.allFields.filter(this::isFieldAcceptable)

        // Static and to-many fields are excluded. A to-one field is kept only when its fetch is
        // declared `EAGER`. A to-one field with no declared fetch, and any other field, is kept.
        private fun isFieldAcceptable(field: PsiField): Boolean {
            if (isStatic(field) || hasToManyAnnotation(field)) return false
            getToOneAnnotation(field)?.let { annotation ->
                getFetchType(annotation)?.let { fetchType ->
                    return fetchType === EntityAttribute.FetchType.EAGER
                }
            }
            return true
        }

        private fun isStatic(field: PsiField) = field.hasModifierProperty("static")

        private fun hasToManyAnnotation(field: PsiField): Boolean {
            return field.hasAnnotation(getJpaFqn(field.project, module, JpaAttributeAnnotation.OneToMany)) ||
                    field.hasAnnotation(getJpaFqn(field.project, module, JpaAttributeAnnotation.ManyToMany))
        }

        // Finds whichever of `OneToOne` or `ManyToOne` is present, or null if neither is.
        private fun getToOneAnnotation(field: PsiField) =
                AnnotationUtil.findAnnotation(field, getJpaFqn(field.project, module, JpaAttributeAnnotation.OneToOne),
                        getJpaFqn(field.project, module, JpaAttributeAnnotation.ManyToOne))

        // The declared `fetch` string must exactly match a `FetchType` constant name, or `valueOf`
        // throws.
        private fun getFetchType(annotation: PsiAnnotation): EntityAttribute.FetchType? =
                StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "fetch")?.let { EntityAttribute.FetchType.valueOf(it) }
    }
}
