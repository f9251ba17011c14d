/*
 * Intention-menu entry that opens the inspector popup through showInspectorPopup. It is offered
 * only when all of these hold: a file and editor are present, ComponentVisibilityFilter accepts
 * the project, the designer panel reports the inspector as invisible, the inspector accepts the
 * file, and no popup is recorded on the editor. It runs outside a write action and skips the
 * license check.
 */
package com.telsaria.ampjpb.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.toolwindow.inspector.DesignerInspectorPanel
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.INSPECTOR_POPUP
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.intention.JpaBaseIntentionAction
import com.telsaria.ampjpb.ui.toolwindow.JpaDesignerPanel
import com.telsaria.ampjpb.ui.toolwindow.PluginToolWindowManager
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon

class ShowInspectorPopupIntention(
    psiElement: PsiElement? = null
) : JpaBaseIntentionAction(), Iconable, PriorityAction, Comparable<Any> {

    val psiElement: PsiElement? = psiElement

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun startInWriteAction(): Boolean {
        return false
    }

    override fun getText(): String = MainResourceBundle.message("intention.showInspector")

    override fun getFamilyName(): String = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (file == null || editor == null || ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }
        if (JpaDesignerPanel.isInspectorInvisible(project)) {
            val jpaInspector = getJpaInspector(project, editor)
            // The == true test treats a null inspector as unavailable; the INSPECTOR_POPUP check
            // keeps the entry hidden while a popup is already open.
            if (jpaInspector?.isAvailableToolWindowOnlyByFile(file) == true && editor.getUserData(INSPECTOR_POPUP) == null) {
                return true
            }
        }
        return false
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Editors that are not EditorImpl are ignored.
        val editorImpl = editor as? EditorImpl ?: return
        showInspectorPopup(editorImpl, project)
    }

    override fun getIcon(@Iconable.IconFlags flags: Int): Icon = JpaIcons.MinimalisticMode

    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.NORMAL
    }

    override fun compareTo(other: Any): Int {
        // Returns -5 for every argument, so this object always compares as less than whatever it
        // is compared with.
        return -5
    }

    private fun getJpaInspector(project: Project, editor: Editor): DesignerInspectorPanel? {
        return PluginToolWindowManager.getInstance(project).getInspector(editor)
    }
}
