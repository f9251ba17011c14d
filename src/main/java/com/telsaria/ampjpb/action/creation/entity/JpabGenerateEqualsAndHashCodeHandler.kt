/*
 * Generates equals and hashCode for a JPA class from the IDE. invoke finds the class at the caret,
 * and generate reads key and field data inside one read action. For an embeddable class, it then
 * asks the user which fields to include and keeps only the matching keys. Finally it builds the
 * generator inside a read action and writes outside it. Subclasses can change entity checking,
 * embeddable detection, key lookup and the generator by overriding the open methods.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.generator.JpabEqualsAndHashCodeGenerator
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.model.SimpleId
import com.telsaria.ampjpb.model.getKeyFields
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.SimpleMemberChooser
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.generation.PsiFieldMember
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import javax.swing.JComponent

/**
 * insertAtCaretPosition is only passed on to the generator's write call.
 */
open class JpabGenerateEqualsAndHashCodeHandler(
        val insertAtCaretPosition: Boolean = false
) : CodeInsightActionHandler {
    /**
     * Holds the values read under the read lock, so the chooser dialog can open after the lock is
     * released.
     */
    private data class GenerateInfo(
            val isEmbeddable: Boolean,
            val keys: List<EntityKey>,
            val filteredFields: List<PsiField>,
            val existingEditor: Editor?
    )

    /**
     * Returns false because generate opens modal dialogs, and the PSI changes happen later in the
     * generator's write.
     */
    override fun startInWriteAction() = false

    /**
     * If no resolver exists for the file or no containing class is found, the elvis return ends
     * the call with nothing generated.
     */
    override fun invoke(project: Project, editor: Editor, file: PsiFile): Unit = generate(
            project,
            InspectorModelResolver.getInstance(file)?.findContainingClass(editor, file, checkIsEntity()) ?: return,
            editor
    )

    protected open fun checkIsEntity(): Boolean = true

    /**
     * Builds a generator from the class's key fields, read with getKeyFields(false), and only runs
     * its composite-class check.
     */
    fun checkCompositeClassesForEqualsAndHashCode(project: Project, psiClass: PsiClass) {
        getEqualsAndHashCodeGenerator(
                project,
                psiClass,
                psiClass.getKeyFields(false)
        ).checkCompositeClassesForEqualsAndHashCode()
    }

    fun generate(project: Project, psiClass: PsiClass, editor: Editor? = null) {
        val (isEmbeddable, keys, filteredFields, existingEditor) = readInfoToGenerate(project, psiClass, editor)

        // Embeddable classes get a chooser with every filtered field preselected, while other
        // classes use all their keys unchanged.
        val selectedKeys = if (isEmbeddable) {
            val keysAndFields = filteredFields.map { PsiFieldMember(it) }
            val chooser = SimpleMemberChooser(
                    keysAndFields.toTypedArray(),
                    false,
                    true,
                    project,
                    null,
                    arrayOf<JComponent>(),
                    "Choose attributes to include"
            )
            chooser.selectElements(keysAndFields.toTypedArray())
            if (!chooser.showAndGet()) {
                return // cancelled by user
            }
            // A null selection also stops generation.
            val selectedElements = chooser.selectedElements ?: return

            val selectedFields = selectedElements.map { it.element as PsiField }
            // Each key must be a SimpleId, or the cast throws ClassCastException. A key is kept
            // only when its member is one of the chosen fields.
            keys.filter { selectedFields.contains((it as SimpleId).member) }
        } else {
            keys
        }

        // An empty selection shows a message and stops generation with nothing written.
        if (selectedKeys.isEmpty()) {
            Messages.showMessageDialog(
                    project,
                    EntityResourceBundle.message("generate.equals.and.hashcode.empty.fields"),
                    "No fields found",
                    null
            )
            return
        }

        // Building the generator reads PSI, so it runs under a read action, while write is called
        // after the lock is released.
        val equalsAndHashCodeGenerator: JpabEqualsAndHashCodeGenerator = ReadAction.compute<JpabEqualsAndHashCodeGenerator, RuntimeException> {
            getEqualsAndHashCodeGenerator(
                    project,
                    psiClass,
                    selectedKeys
            )
        }
        equalsAndHashCodeGenerator.write(
                editor = existingEditor,
                insertAtCaretPosition = insertAtCaretPosition
        )
    }

    /**
     * When no editor is passed in, the editor already open for the class is looked up, and that
     * lookup can yield null.
     */
    private fun readInfoToGenerate(project: Project, psiClass: PsiClass, editor: Editor?): GenerateInfo =
            ReadAction.compute<GenerateInfo, RuntimeException> {
                val isEmbeddable = isEmbeddableClass(psiClass, project)
                // Embeddable classes read keys with getKeyFields(true), and all others go through
                // the overridable getKeys.
                val keys = if (isEmbeddable) psiClass.getKeyFields(true) else getKeys(psiClass)
                val filteredFields = if (isEmbeddable) filterFields(psiClass) else emptyList()
                val existingEditor = editor ?: psiClass.findExistingEditor()
                GenerateInfo(isEmbeddable, keys, filteredFields, existingEditor)
            }

    protected open fun isEmbeddableClass(psiClass: PsiClass, project: Project): Boolean = psiClass.hasAnnotation(
            project.getJpaFqn(psiClass.module(), JpaEntityAnnotation.Embeddable)
    )

    protected open fun getEqualsAndHashCodeGenerator(project: Project, psiClass: PsiClass, selectedKeys: List<EntityKey>): JpabEqualsAndHashCodeGenerator =
            JpabEqualsAndHashCodeGenerator(project, psiClass, selectedKeys)

    protected open fun getKeys(psiClass: PsiClass): List<EntityKey> = psiClass.getKeyFields()

    private fun filterFields(psiClass: PsiClass): List<PsiField> {
        val module = psiClass.module()
        return psiClass.allFields.filter { field ->
            if (field.hasModifierProperty("static")) {
                false
            } else {
                val isMany = field.hasAnnotation(field.project.getJpaFqn(module, JpaAttributeAnnotation.OneToMany)) ||
                        field.hasAnnotation(field.project.getJpaFqn(module, JpaAttributeAnnotation.ManyToMany))
                if (isMany) {
                    false
                } else {
                    val toOneAnnotation = AnnotationUtil.findAnnotation(
                            field,
                            field.project.getJpaFqn(module, JpaAttributeAnnotation.OneToOne),
                            field.project.getJpaFqn(module, JpaAttributeAnnotation.ManyToOne)
                    )
                    if (toOneAnnotation == null) {
                        true
                    } else {
                        // With no declared fetch value, the field is kept at once.
                        val fetchTypeName = StudioAnnotationUtil.getDeclaredEnumStringValue(toOneAnnotation, "fetch")
                                ?: return@filter true
                        // valueOf throws IllegalArgumentException if the declared name is not a
                        // FetchType constant.
                        EntityAttribute.FetchType.valueOf(fetchTypeName) == EntityAttribute.FetchType.EAGER
                    }
                }
            }
        }
    }
}
