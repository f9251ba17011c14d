/*
 * Opens the full text of the current .sql file in DBeaver, using the file name without its
 * extension as the query name. The action is visible only for files with the sql extension. When
 * run, it shows DBeaver setup instructions if DBeaver is not accessible. Otherwise it reads the
 * file from disk and, after a connection is chosen from the toolbar, opens the text.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.askConnectionIfNeededInToolbar
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiDocumentManager

class OpenSqlInDBeaverAction :
        JpbProjectAction(SQLBundle.message("action.com.telsaria.ampsbb.sql.query.actions.OpenSqlInDBeaverAction.text"),
                AllIcons.General.Export) {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        // The comparison is case-sensitive, so a file named QUERY.SQL keeps the action hidden.
        e.presentation.isEnabledAndVisible = with(ActionUtils) { e.getVirtualFile() }?.extension == "sql"
    }

    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        if (!DBeaverAccessible.accessible) {
            DBeaverInstructionHelper(project).showDBeaverInstruction()
            return
        }

        val sqlFile = with(ActionUtils) { e.getVirtualFile() } ?: return
        val fileName = sqlFile.nameWithoutExtension

        // Committing first moves PSI changes into documents. Saving next writes them to disk, so
        // loadText below sees the same text as the editor, unsaved edits included.
        PsiDocumentManager.getInstance(project).commitAllDocuments()
        FileDocumentManager.getInstance().saveAllDocuments()
        val queryString = VfsUtil.loadText(sqlFile)

        askConnectionIfNeededInToolbar(project, e) {
            DBeaverHelper.openQuery(queryString, fileName, project)
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun skipLicenseCheck(): Boolean {
        return true
    }
}
