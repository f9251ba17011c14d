/*
 * A palette action that, when activated, looks up an IDE action by the id in diffActionId and runs
 * it. If that action is a CreateChangeLogAction, it first sets the action's Liquibase file type
 * from the file the palette is working on. The action is run with a synthetic event whose data
 * context supplies only the project. Subclasses change the icon, the caption and the action id.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.liquibase.action.CreateChangeLogAction
import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import javax.swing.Icon

open class DiffChangesItem(
    icon: Icon = JpaIcons.Liquibase.DiffLiquibaseChangelog
) : Item("Other", icon) {

    override fun getCaption(): String = LiquibaseResourceBundle.message("diff.ddl")

    open val diffActionId = "com.telsaria.ampjpb.createDiffLiquibaseChangeLog"

    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        // If no action is registered under this id, the item silently does nothing.
        val createDiffAction = ActionManager.getInstance().getAction(diffActionId) ?: return
        if (createDiffAction is CreateChangeLogAction) {
            createDiffAction.fileType = LiquibaseFileType.fromFile(psiFile)
        }
        // The data context answers only the PROJECT key and returns null for every other key, so
        // the action gets no editor, file or selection from this event.
        val event = AnActionEvent.createFromDataContext(PALETTE_DIFF_ACTION_PLACE, null) {
            return@createFromDataContext if (CommonDataKeys.PROJECT.`is`(it)) {
                project
            } else null
        }
        createDiffAction.actionPerformed(event)
    }

    companion object {
        const val PALETTE_DIFF_ACTION_PLACE = "JpaPaletteDiffAction"
    }
}
