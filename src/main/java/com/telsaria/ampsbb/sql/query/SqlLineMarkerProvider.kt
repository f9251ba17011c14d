/*
 * Adds a run-query gutter icon to each SQL statement in a .sql file, finding statements by
 * matching SQL_QUERY_TEXT_REGEX over the file text during the slow marker pass. Clicking an icon
 * gets the project and the selected SqlEditorWithPreview from the click's data context. It then
 * asks for a connection if one is needed, runs the statement text captured when the marker was
 * built, and passes the result model to that editor.
 */
package com.telsaria.ampsbb.sql.query

import com.telsaria.ampsbb.dbeaver.DBeaverAccessible
import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.codeInsight.daemon.GutterIconNavigationHandler
import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.ui.awt.RelativePoint

// A statement starts with a letter at the beginning of a line and runs up to the nearest ';'
val SQL_QUERY_TEXT_REGEX = Regex("""(?m)^[A-Za-z].*?;""", RegexOption.DOT_MATCHES_ALL)

class SqlLineMarkerProvider : LineMarkerProvider {

    // Returns null so that every marker comes from collectSlowLineMarkers.
    override fun getLineMarkerInfo(element: PsiElement): Nothing? = null

    override fun collectSlowLineMarkers(
        elements: MutableList<out PsiElement>,
        result: MutableCollection<in LineMarkerInfo<*>>
    ) {
        // Without DBeaver access, no markers are produced at all.
        if (!DBeaverAccessible.accessible) return
        // Only the first element is scanned, and match offsets are relative to its text; for
        // "SELECT 1;\nselect 2;" the two matches span 0..8 and 10..18.
        val element = elements.firstOrNull() ?: return
        if (!element.containingFile.name.endsWith(".sql")) return
        val text = element.text
        SQL_QUERY_TEXT_REGEX.findAll(text)
            .map { buildLineMarkerInfo(element, it.range, it.value) }
            .forEach { result.add(it) }
    }

    private fun buildLineMarkerInfo(element: PsiElement, textRange: IntRange, sql: String): LineMarkerInfo<PsiElement> {
        return LineMarkerInfo<PsiElement>(
            element,
            TextRange.create(textRange.first, textRange.last),
            AllIcons.Debugger.ThreadRunning,
            { SQLBundle.message("gutter.query.runQuery") },
            GutterIconNavigationHandler<PsiElement> { e, _ ->
                if (e == null) return@GutterIconNavigationHandler
                // The project and editor are looked up from the clicked component, and nothing
                // runs when either one is missing.
                val dataContext = DataManager.getInstance().getDataContext(e.component)
                val project: Project = dataContext.getData(CommonDataKeys.PROJECT) ?: return@GutterIconNavigationHandler
                val sqlEditor = SqlEditorWithPreview.getSelectedEditor(dataContext) ?: return@GutterIconNavigationHandler
                askConnectionIfNeeded(project, RelativePoint(e)) {
                    DBeaverHelper.executeQuery(sql, project) {
                        sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(it))
                    }
                }
            },
            GutterIconRenderer.Alignment.LEFT,
            { SQLBundle.message("gutter.query.runQuery") }
        )
    }

}
