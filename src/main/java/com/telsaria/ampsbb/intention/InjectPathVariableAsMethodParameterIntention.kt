/*
 * Adds a path variable that is not yet injected as a parameter of the method under the caret.
 * isAvailable and doInvoke send the same query to PathVariableService and keep only variables
 * whose absolute range covers the caret offset. doInvoke then injects the first match by name into
 * the focused PSI method. No preview diff is produced.
 */
package com.telsaria.ampsbb.intention

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.PathVariableService
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import javax.swing.Icon

class InjectPathVariableAsMethodParameterIntention : AmplicodeBaseIntentionAction(), Iconable, PriorityAction {

    override fun getIcon(flags: Int): Icon = CommonIcons.InlayAction

    override fun getText(): String =
        SpringBundle.message("path.var.inlay.hints")

    /**
     * The family name is the same localized text, so both show the same label.
     */
    override fun getFamilyName(): String = text

    override fun getPriority() = PriorityAction.Priority.NORMAL

    /**
     * Returning EMPTY means the popup shows no before/after preview for this change.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile): IntentionPreviewInfo {
        return IntentionPreviewInfo.EMPTY
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null || file == null) {
            return false
        }

        // Finding uninjected variables is not enough, because a hit counts only if its range
        // covers the caret offset.
        return PathVariableService
            .findAllUninjectedPathVariablesAtCaret(editor, file)
            .any { it.absRange.contains(editor.caretModel.offset) }
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        if (editor == null || file == null) {
            return
        }

        // Stops silently when the caret is not inside a method, since there is nowhere to add the
        // parameter.
        val psiMethod = EditorUtils.getFocusedPsiMethod(file, editor) ?: return

        val firstMatchingPathVar = PathVariableService
            .findAllUninjectedPathVariablesAtCaret(editor, file)
            .firstOrNull { it.absRange.contains(editor.caretModel.offset) }

        // When no variable range covers the caret, nothing is written.
        firstMatchingPathVar?.let { info ->
            write(project) {
                PathVariableService.injectPathVariable(info.name, psiMethod, editor)
            }
        }
    }
}
