/*
 * Offers opening the edited file in VS Code as an editor intention. It uses the same availability
 * check and launch call as the menu action, but takes the file from the editor's virtual file
 * rather than from the PsiFile argument.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampsbb.frontend.FrontIcons
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import javax.swing.Icon

class OpenInVsCodeIntention : AmplicodeBaseIntentionAction(), Iconable, PriorityAction  {

    override fun getIcon(flags: Int): Icon {
        return FrontIcons.VS_CODE
    }

    override fun getText(): String {
        return SpringFrontendMessageBundle.message("open.in.vs.code.sentence")
    }

    override fun getFamilyName(): String {
        return "Amplicode"
    }

    /**
     * Normal priority keeps it in the default ordering among the other intentions.
     */
    override fun getPriority(): PriorityAction.Priority {
        return PriorityAction.Priority.NORMAL
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        // Unavailable when there is no editor or the editor's document has no backing virtual
        // file.
        return editor?.virtualFile?.let { it.canSuggestToOpenInVsCode(project) } ?: false
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        // Does nothing if the editor has no virtual file; the file argument is not used.
        editor?.virtualFile?.let { it.openInVsCode(project) }
    }

}
