/*
 * Editor action that opens a dialog for creating a mapped superclass from the selected class.
 * createElements finds the selected class, reads the field under the caret in the active editor,
 * and passes both to the dialog. If the dialog returns a class, the action navigates to it and
 * returns it as the created element. customUpdate shows the action only in the intention menu, a
 * secondary icon button, the top properties panel, or a structure popup when a class is selected.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.AmplicodeDesignerActionPresentation
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.JpbElementCreationAction
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.ActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.uast.UField
import org.jetbrains.uast.findUElementAt
import com.telsaria.ampjpb.util.ActionUtils.isActionInPlace

class ExtractMappedSuperClassAction(text: String = EntityResourceBundle.message("mapped.super.class")) :
        JpbElementCreationAction(text, JpaIcons.Jpa.MappedSuperclass), AmplicodeDesignerActionPresentation {

    companion object {
        const val ID = "com.telsaria.ampjpb.extractMappedSuperclass"
    }

    override fun createElements(project: Project, event: AnActionEvent, directory: PsiDirectory): Array<PsiElement>? {
        // With no selected class, an empty array is returned rather than null, and no dialog
        // opens.
        val psiClass = ActionUtils.findSelectedPsiClass(event) ?: return PsiElement.EMPTY_ARRAY

        // May be null when no editor, file or field is found; the dialog still opens.
        val selectedAttrName = getSelectedAttrName(event)

        val dialog = ExtractMappedSuperClassDialog(project, directory, EntityPsi.getInstance(psiClass), selectedAttrName)
        val mappedSuperclass = dialog.showAndGetResult()

        // A null result means the dialog produced no class, so nothing is navigated to and an
        // empty array is returned.
        return if (mappedSuperclass != null) {
            PsiNavigateUtil.navigate(mappedSuperclass)
            arrayOf(mappedSuperclass)
        } else {
            PsiElement.EMPTY_ARRAY
        }
    }

    private fun getSelectedAttrName(event: AnActionEvent): String? {
        val project = event.project ?: return null
        val editor = FileEditorManager.getInstance(project).selectedTextEditor ?: return null
        // Only an EditorImpl yields the virtual file here; any other editor type leaves psiFile
        // null, so the method returns null.
        val psiFile = (editor as? EditorImpl)?.virtualFile?.let {
            PsiManager.getInstance(project).findFile(it)
        }

        val offset: Int = editor.caretModel.offset
        psiFile?.let {
            // Climbs from the UAST field at the caret to a PsiField, counting the element itself
            // because strict is false; a caret outside any field gives null.
            val uField = PsiTreeUtil.getParentOfType(it.findUElementAt(offset, UField::class.java), PsiField::class.java, false)
            if (uField != null) {
                return EntityAttributePsi(uField).name
            }
        }
        return null
    }

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val psiClass = ActionUtils.findSelectedPsiClass(e)
        val place = e.place
        // The place string matters only for structure popups, matched by prefix and suffix; only
        // these also need a selected class.
        e.presentation.isVisible = isActionInPlace(e, "IntentionMenu") ||
                                isActionInPlace(e, "ICON_NAVIGATION_SECONDARY_BUTTON") ||
                                isActionInPlace(e, "TopPropertiesPanelActions") ||
                                (place.startsWith("popup@") && place.endsWith("StructurePopup") && psiClass != null)
    }

    override fun getSpecificPresentableName() = EntityResourceBundle.message("extract.mapped.super.class")
}
