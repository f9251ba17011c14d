/*
 * Opens the query string of a native-query annotation in DBeaver. If DBeaver is not accessible, it
 * shows setup instructions instead. Otherwise it walks up from the PSI element in the event to the
 * enclosing UAnnotation and accepts it only if isNativeQueryAnnotation agrees. It then reads a
 * file name and the value attribute. Once a connection is ensured, it hands both to
 * DBeaverHelper.openQuery.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.getStringAttributeFromUAnnotation
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.askConnectionIfNeeded
import com.telsaria.ampsbb.sql.query.getFileName
import com.telsaria.ampsbb.sql.query.isNativeQueryAnnotation
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getUastParentOfType

class OpenQueryInDBeaverAction :
        JpbProjectAction(SQLBundle.message("action.com.telsaria.ampsbb.sql.query.actions.OpenQueryInDBeaverAction.text"),
                AllIcons.General.Export) {
    /**
     * The only project the action rejects is one that has already been disposed.
     */
    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        if (!DBeaverAccessible.accessible) {
            DBeaverInstructionHelper(project).showDBeaverInstruction()
            return
        }

        // Any missing piece (no annotation, no file name, or no string value attribute) ends the
        // action silently.
        val annotation = getAnnotation(e) ?: return
        val fileName = getFileName(annotation) ?: return
        val queryString = annotation.getStringAttributeFromUAnnotation("value") ?: return

        // The connection popup is positioned relative to the editor gutter, using the event's data
        // context.
        askConnectionIfNeeded(project, ActionUtils.getPopupPositionForEditorGutter(e.dataContext)) {
            DBeaverHelper.openQuery(queryString, fileName, project)
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
    private fun getAnnotation(e: AnActionEvent): UAnnotation? {
        val data = e.getData(CommonDataKeys.PSI_ELEMENT) ?: return null
        // With strict set to false, the element itself counts if it already is an annotation.
        // Otherwise the nearest annotation ancestor is used.
        val uastParentOfType = data.getUastParentOfType<UAnnotation>(false) ?: return null
        return if (isNativeQueryAnnotation(uastParentOfType)) uastParentOfType else null
    }

    override fun skipLicenseCheck(): Boolean {
        return true
    }
}
