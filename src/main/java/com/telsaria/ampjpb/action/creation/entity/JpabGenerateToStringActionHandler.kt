/*
 * Generates a toString for the class at the caret through an editor code-insight action. invoke
 * resolves the class through InspectorModelResolver, then executeAction filters candidate fields
 * and shows a chooser that lists id members first and pre-selects them, or every field for
 * embeddables. The chosen fields and the class keys go to JpabToStringGenerator, which inserts at
 * the caret or last. Subclasses can change the entity check, key lookup and field filter;
 * getSubjectClass is a separate caret-based class lookup gated by the platform's toString class
 * filters.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.google.common.collect.ComparisonChain
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaAttributeAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.attr.JpaEntityAnnotation
import com.telsaria.ampjpb.backend.ed.annotation.getJpaFqn
import com.telsaria.ampjpb.generator.JpabToStringGenerator
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityKey
import com.telsaria.ampjpb.model.getKeyFields
import com.telsaria.ampjpb.ui.SimpleMemberChooser
import com.telsaria.ampjpb.ui.entity.EntityAttributeEditDialog
import com.telsaria.ampjpb.ui.toolwindow.inspector.InspectorModelResolver
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampjpb.util.module
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.generation.PsiFieldMember
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiModifier
import com.intellij.psi.impl.source.PsiJavaFileImpl
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.generate.tostring.GenerateToStringClassFilter
import javax.swing.JComponent

open class JpabGenerateToStringActionHandler(val insertAtCaretPosition: Boolean = false) : CodeInsightActionHandler {
    /**
     * The platform does not wrap invoke in a write action, since a modal chooser is shown before
     * anything is generated.
     */
    override fun startInWriteAction() = false

    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        // A file with no resolver ends the action silently.
        val context = InspectorModelResolver.getInstance(file) ?: return
        // A null result, for example when the caret is outside a qualifying class, ends the action
        // without a dialog.
        val subjectClass = context.findContainingClass(editor, file, checkIsEntity()) ?: return
        executeAction(project, subjectClass, editor)
    }

    /**
     * Passed to findContainingClass; subclasses override it to change that check.
     */
    protected open fun checkIsEntity() = true

    private fun executeAction(project: Project, psiClass: PsiClass, editor: Editor) {
        val filteredFields = filterFields(psiClass)
        val keys = getKeys(psiClass)
        // Id members from all keys are flattened into one list, used only for ordering the
        // chooser.
        val idFields = keys.flatMap { it.idMembers }

        val fields = filteredFields.map { PsiFieldMember(it) }
        // Id members are listed first
        val memberChooser = SimpleMemberChooser(fields.toTypedArray(), false, true, project, null, arrayOf<JComponent>(), "Choose attributes to concatenate") { o1, o2 ->
            ComparisonChain.start()
                    .compareTrueFirst(idFields.contains(o1.element), idFields.contains(o2.element))
                    .result()
        }
        // Pre-selection happens before the dialog opens, so the user sees the defaults and can
        // change them.
        preFillFields(memberChooser, psiClass, fields, keys)
        // Cancelling the dialog leaves the class untouched.
        if (!memberChooser.showAndGet()) return

        val selectedFields = memberChooser.selectedElements?.map { it.element as PsiField } ?: return
        val insertPosition = if (insertAtCaretPosition) EntityAttributeEditDialog.InsertPosition.Caret else EntityAttributeEditDialog.InsertPosition.Last

        JpabToStringGenerator(project, psiClass, keys, selectedFields).write(editor = editor, insertPosition = insertPosition)
    }

    protected open fun getKeys(psiClass: PsiClass): List<EntityKey> = psiClass.getKeyFields()

    protected open fun filterFields(psiClass: PsiClass): List<PsiField> {
        val module = psiClass.module()
        val allFields = psiClass.allFields
        return allFields.filter {
            if (it.hasModifierProperty(PsiModifier.STATIC)) {
                return@filter false
            }

            val isMany = it.hasAnnotation(it.project.getJpaFqn(module, JpaAttributeAnnotation.OneToMany))
                    || it.hasAnnotation(it.project.getJpaFqn(module, JpaAttributeAnnotation.ManyToMany))

            if (isMany) {
                return@filter false
            }

            // To-one annotations are looked up first; @Basic is checked only when neither is
            // present, and a field with none of them is kept.
            val annotation = AnnotationUtil.findAnnotation(it, it.project.getJpaFqn(module, JpaAttributeAnnotation.OneToOne), it.project.getJpaFqn(module, JpaAttributeAnnotation.ManyToOne))
                    ?: AnnotationUtil.findAnnotation(it, it.project.getJpaFqn(module, JpaAttributeAnnotation.Basic))
                    ?: return@filter true

            val getDeclaredEnumStringValue = StudioAnnotationUtil.getDeclaredEnumStringValue(annotation, "fetch")

            if (getDeclaredEnumStringValue == null) {
                return@filter true
            }
            // valueOf throws IllegalArgumentException if the declared value is not a FetchType
            // constant name.
            return@filter EntityAttribute.FetchType.valueOf(getDeclaredEnumStringValue) == EntityAttribute.FetchType.EAGER
        }
    }

    private fun preFillFields(memberChooser: SimpleMemberChooser, psiClass: PsiClass, members: List<PsiFieldMember>, keys: List<EntityKey>) {
        val project = psiClass.project
        // For an embeddable, every filtered field is pre-selected and keys are ignored.
        if (psiClass.hasAnnotation(project.getJpaFqn(psiClass.module(), JpaEntityAnnotation.Embeddable))) {
            memberChooser.selectElements(members.toTypedArray())
            return
        }

        val keyFields = keys.flatMap { it.idMembers }
        // Otherwise only fields that are id members of some key start selected.
        memberChooser.selectElements(members.filter { it.element in keyFields }.toTypedArray())
    }
}

fun PsiFile.getSubjectClass(editor: Editor): PsiClass? {
    val offset = editor.caretModel.offset
    val context: PsiElement = findElementAt(offset) ?: return null

    // The search is not strict, so a caret on the class element itself matches; otherwise it falls
    // back to the first class of a Java file.
    val clazz: PsiClass = PsiTreeUtil.getParentOfType(context, PsiClass::class.java, false) ?: (this as? PsiJavaFileImpl)?.classes?.firstOrNull() ?: return null
    // A single filter refusing the class makes the whole lookup return null.
    for (filter in GenerateToStringClassFilter.EP_NAME.extensionList) {
        if (!filter.canGenerateToString(clazz)) return null
    }
    return clazz
}
