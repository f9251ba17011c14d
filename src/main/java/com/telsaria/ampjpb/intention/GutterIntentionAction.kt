/*
 * Wraps an AnAction so it can be listed among intentions. Text, family name and icon come from the
 * constructor. Invoking it builds an action event from the editor component's data context and
 * calls the action directly.
 */
package com.telsaria.ampjpb.intention

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiFile
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import javax.swing.Icon

/**
 * An action offered as an intention in an editor: invoking it runs the action in the editor's
 * context, like every plug-in intention only under the licence check. Intentions of this kind are
 * ordered by their [order].
 */
open class GutterIntentionAction(
    private val action: AnAction,
    val order: Int,
    private val icon: Icon,
    private val text: String
) : AmplicodeBaseIntentionAction(), Comparable<IntentionAction>, Iconable, PriorityAction {

    override fun getText(): String = text

    override fun getFamilyName(): String = text

    /**
     * Only an editor and a file are needed; whether the wrapped action applies is not checked.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean = editor != null && file != null

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        val dataContext = DataManager.getInstance().getDataContext(editor?.contentComponent)
        action.actionPerformed(AnActionEvent.createFromDataContext(PLACE, null, dataContext))
    }

    /**
     * The wrapped action runs outside a write action, so any edits it makes need their own.
     */
    override fun startInWriteAction(): Boolean = false

    override fun getIcon(flags: Int): Icon = icon

    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.NORMAL

    /**
     * Lower order sorts first, so 1 comes before 2; against any other kind of intention the result
     * is 0.
     */
    override fun compareTo(other: IntentionAction): Int =
        if (other is GutterIntentionAction) order.compareTo(other.order) else 0

    companion object {
        const val PLACE = "GutterIntentionAction"
    }
}
