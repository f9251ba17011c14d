/*
 * Starts from the event's PSI element, climbs to an enclosing annotation that
 * isNativeQueryAnnotation accepts, and reads its value attribute as the query. The containing
 * method's parameters go to askFillSqlParametersIfNeeded, and the filled SQL passes through
 * prepareQuery and addSemicolonIfMissing. Once askConnectionIfNeeded calls back, the SQL is
 * written to a scratch file, opened in a right split and run, and its result goes to that file's
 * pane. Subclasses change only prepareQuery.
 */
package com.telsaria.ampsbb.sql.query.actions

import com.telsaria.ampjpb.action.JpbProjectAction
import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.getStringAttributeFromUAnnotation
import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.addSemicolonIfMissing
import com.telsaria.ampsbb.sql.query.askConnectionIfNeeded
import com.telsaria.ampsbb.sql.query.createScratchFile
import com.telsaria.ampsbb.sql.query.isNativeQueryAnnotation
import com.telsaria.ampsbb.sql.query.openInRightSplitTab
import com.telsaria.ampsbb.sql.structure.DBeaverInstructionHelper
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getContainingUMethod
import org.jetbrains.uast.getUastParentOfType
import java.awt.EventQueue

/**
 * Runs the native query of a repository method's Query annotation through DBeaver: the method's
 * parameters are asked for, the query goes to a scratch file opened in a right split, and the
 * result is shown below it.
 */
open class ExecuteQueryAction(
    text: String = SQLBundle.message("action.com.telsaria.ampsbb.sql.query.actions.ExecuteQueryAction.text")
) : JpbProjectAction(text, AllIcons.Actions.Execute) {

    override fun isIncorrectProject(project: Project, e: AnActionEvent) = project.isDisposed

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        if (!DBeaverAccessible.accessible) {
            DBeaverInstructionHelper(project).showDBeaverInstruction()
            return
        }
        // Nothing runs unless the element sits inside such an annotation and its value attribute
        // gives a string.
        val annotation = getAnnotation(e) ?: return
        val queryString = annotation.getStringAttributeFromUAnnotation("value") ?: return
        // An annotation outside a method gives an empty parameter list.
        val parameters = annotation.getContainingUMethod()?.uastParameters.orEmpty()
        // A cancelled parameter dialog runs nothing.
        val sql = DBeaverSqlHelper.askFillSqlParametersIfNeeded(project, queryString, parameters) ?: return
        // The same text is written to the scratch file and executed, so the file shows exactly
        // what ran.
        val sqlToExecute = prepareQuery(sql).addSemicolonIfMissing()
        // Any popup that askConnectionIfNeeded shows is positioned from the editor gutter found in
        // the event's data context.
        askConnectionIfNeeded(project, ActionUtils.getPopupPositionForEditorGutter(e.dataContext)) {
            // If the scratch file cannot be created, the action ends without running anything.
            val file = createScratchFile(sqlToExecute) ?: return@askConnectionIfNeeded
            openInRightSplitTab(project, file)
            // Deferred so the split tab has opened and its editor can be found.
            EventQueue.invokeLater {
                val sqlEditor = SqlEditorWithPreview.findOpenEditor(project, file) ?: return@invokeLater
                // If the editor is not found after the deferral, the query is not run at all.
                DBeaverHelper.executeQuery(sqlToExecute, project) {
                    sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(it))
                }
            }
        }
    }

    /** The statement that is run for the annotation's query. */
    protected open fun prepareQuery(query: String): String = query

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    private fun getAnnotation(e: AnActionEvent): UAnnotation? {
        val data = e.getData(CommonDataKeys.PSI_ELEMENT) ?: return null
        // false lets the element itself match when it already is the annotation.
        val annotation = data.getUastParentOfType<UAnnotation>(false) ?: return null
        return if (isNativeQueryAnnotation(annotation)) annotation else null
    }
}
