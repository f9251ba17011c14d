/*
 * Scans console output line by line for SQL statements logged by Hibernate, either on a single
 * "Hibernate: ..." line or as indented lines after a bare "Hibernate:" header, and collects the
 * bound parameter values logged alongside them. applyFilter keeps its capture state in fields
 * across calls, so it depends on receiving lines in console order. A statement is closed by the
 * next header, a blank line or a line that looks like a new log entry. On close,
 * finishCapturingSql hands the text to createResult, which inlines the parameters into the '?'
 * placeholders and returns two items on the header line's range: a hyperlink that opens the query
 * and an inlay button that runs it against a connection and shows the result in a split editor.
 */
package com.telsaria.ampsbb.sql.query.console

import com.telsaria.ampsbb.sql.editor.SqlEditorWithPreview
import com.telsaria.ampsbb.sql.query.DBeaverHelper
import com.telsaria.ampsbb.sql.query.DBeaverSqlHelper
import com.telsaria.ampsbb.sql.query.addSemicolonIfMissing
import com.telsaria.ampsbb.sql.query.askConnectionIfNeeded
import com.telsaria.ampsbb.sql.query.createScratchFile
import com.telsaria.ampsbb.sql.query.openInRightSplitTab
import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.InlayProvider
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.ui.awt.RelativePoint
import java.awt.EventQueue
import java.awt.Point
import java.awt.event.MouseEvent
import java.util.regex.Pattern

class HibernateShowSQLFilter : Filter {

    companion object {
        /**
         * This also matches the single-line form, so it is tested only after
         * HIBERNATE_NOT_FORMATTED.
         */
        private val HIBERNATE_PREFIX_PATTERN = Pattern.compile("^(Hibernate:)")
        private val HIBERNATE_NOT_FORMATTED = Pattern.compile("^Hibernate: (.+)$")
        private val SQL_LINE_PATTERN = Pattern.compile("^\\s+.+")
        /**
         * A line starting with a yyyy-MM-dd style date, an opening bracket or a word followed by a
         * colon is treated as a new log entry that ends the statement.
         */
        private val LOG_ENTRY_PATTERN = Pattern.compile("^(\\d{4}-\\d{2}-\\d{2}|\\[|\\w+:)")
        /**
         * Groups are the parameter index, the type name and the bracketed value, e.g. "binding
         * parameter (2:VARCHAR) <- [abc]" gives 2, VARCHAR and abc.
         */
        private val PARAMETER_PATTERN = Pattern.compile(".*binding parameter \\((\\d+):(\\w+)\\) <- \\[(.*)\\]")
        private val log = Logger.getInstance(HibernateShowSQLFilter::class.java)
    }
    private val sqlBuffer = StringBuilder()
    private var capturing = false
    /**
     * Used in titles; it grows on every finished capture, including captures that produce no
     * result.
     */
    private var queryNumber = 0
    /**
     * Offsets of the header line in the whole console text; the result for them is returned only
     * when the statement ends on a later line.
     */
    private var hibernateStartOffset: Int? = null
    private var hibernateEndOffset: Int? = null
    private val parameters = mutableMapOf<Int, String>()
    /**
     * Indent of the first continuation line, stripped from each continuation line of the same
     * statement.
     */
    private var measuredIndent: Int? = null

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {

        val notFormattedMatcher = HIBERNATE_NOT_FORMATTED.matcher(line)
        // A new header closes any statement still open, and that statement's result is returned
        // for this line, while the new statement's own result comes later.
        if (notFormattedMatcher.find()) {
            var result: Filter.Result? = null
            if (capturing) {
                result = finishCapturingSql(entireLength)
            }
            capturing = true
            // entireLength is the text length up to the end of this line, so subtracting the line
            // length gives the line's start offset.
            hibernateStartOffset = entireLength - line.length
            hibernateEndOffset = entireLength - 1
            val sql = notFormattedMatcher.group(1)
            sqlBuffer.append(sql)
            return result
        }
        if (HIBERNATE_PREFIX_PATTERN.matcher(line).find()) {
            var result: Filter.Result? = null
            if (capturing) {
                result = finishCapturingSql(entireLength)
            }
            capturing = true
            hibernateStartOffset = entireLength - line.length
            hibernateEndOffset = entireLength - 2
            return result
        }

        if (capturing && SQL_LINE_PATTERN.matcher(line).find()) {
            if (measuredIndent == null) {
                measuredIndent = Regex("^\\s*").find(line)?.value?.length ?: 0
            }
            // A line no longer than the indent is appended whole rather than cut.
            if (measuredIndent!! >= line.length) {
                sqlBuffer.append(line)
            } else {
                sqlBuffer.append(line.substring(measuredIndent!!))
            }
            return null
        }
        // Tested before the log-entry check because binding lines can begin with a timestamp and
        // would otherwise end the statement.
        if (capturing && PARAMETER_PATTERN.matcher(line).find()) {
            // The matcher from the condition is not kept, so the line is matched again to read the
            // groups.
            val matcher = PARAMETER_PATTERN.matcher(line)
            if (!matcher.find()) {
                return null
            }
            val index = matcher.group(1)
            val typeString = matcher.group(2)
            val value = matcher.group(3)
            parameters[Integer.parseInt(index)] = formatParameter(value, typeString)
            return null
        }
        if (capturing && (line.isBlank() || LOG_ENTRY_PATTERN.matcher(line).find())) {
            return finishCapturingSql(entireLength)
        }
        return null
    }

    private fun finishCapturingSql(currentEntireLength: Int): Filter.Result? {
        // Buffer, offsets and indent are reset before any result is built, so a statement that
        // yields no result still leaves a clean state for the next one.
        capturing = false
        val fullSQL = sqlBuffer.toString().trim()
        sqlBuffer.clear()
        val startOffset = hibernateStartOffset
        val endOffset = hibernateEndOffset
        hibernateStartOffset = null
        hibernateEndOffset = null
        measuredIndent = null
        queryNumber++

        if (fullSQL.isNotEmpty() && startOffset != null && endOffset != null) {
            // Both offsets must lie inside the text seen so far; otherwise only a warning is
            // logged and no result is returned.
            if (currentEntireLength > startOffset && currentEntireLength > endOffset) {
                return createResult(fullSQL, startOffset, endOffset)
            }
            log.warn("Wrong statement offsets, suppressing inlay: startOffset=$startOffset;endOffset=$endOffset;entireLength=$currentEntireLength;statement=$fullSQL")
        }
        return null
    }

    private fun formatParameter(value: String, typeString: String): String {
        // Text and date/time types are quoted with embedded single quotes doubled, e.g. O'Neil
        // becomes 'O''Neil'; all other types are inserted as logged.
        return when (typeString.uppercase()) {
            "STRING",
            "TIMESTAMP",
            "TEXT",
            "TIME",
            "DATE",
            "VARCHAR",
            "CHAR" -> "'${value.replace("'", "''")}'"
            else -> value
        }
    }

    private fun inlineParameters(sqlQuery: String): String {
        var formattedQuery = sqlQuery
        val count = sqlQuery.count { it == '?' }
        // Search continues after the last inlined value so '?' inside values is not replaced
        var searchFrom = 0
        (1..count).forEach {
            val value = parameters[it]
            if (value != null) {
                // E.g. "a=? and b=?" with values 'x?' and 5: the first '?' becomes 'x?',
                // searchFrom moves past that value, and the next search finds the real second
                // placeholder, giving "a='x?' and b=5".
                val position = formattedQuery.indexOf('?', searchFrom)
                if (position >= 0) {
                    formattedQuery = formattedQuery.replaceRange(position, position + 1, value)
                    searchFrom = position + value.length
                }
            }
        }
        return formattedQuery
    }

    private fun createResult(sqlQuery: String, startOffset: Int, endOffset: Int): Filter.Result {
        val inlinedSql = inlineParameters(sqlQuery)
        // Cleared so bindings of this statement are not applied to the next one.
        parameters.clear()
        // Both items cover the header range; the first is the hyperlink, and the second has no
        // hyperlink and only supplies the inlay.
        return Filter.Result(
            listOf(
                Filter.ResultItem(startOffset, endOffset) { project -> openSql(project, inlinedSql, queryNumber) },
                OpenInDBeaverResultItem(startOffset, endOffset, inlinedSql, queryNumber)
            )
        )
    }


    private fun openSql(project: Project, sqlQuery: String, queryNumber: Int) {
        DBeaverHelper.openQuery(sqlQuery, "Hibernate logged query #${queryNumber}", project)
    }

    /**
     * Holds the inlined SQL and the query number taken when the item was created.
     */
    inner class OpenInDBeaverResultItem(startOffset: Int, endOffset: Int, private val sqlQuery: String, private val queryNumber: Int)
        : Filter.ResultItem(startOffset, endOffset, null), InlayProvider {

        override fun createInlayRenderer(editor: Editor?): EditorCustomElementRenderer {
            val editorImpl = editor as EditorImpl
            val factory = PresentationFactory(editorImpl)
            // A small rounded "Execute query" label that reacts to clicks when hovered.
            val presentation = factory.referenceOnHover(
                factory.roundWithBackground(
                    factory.smallText("Execute query")
                )
            ) { mouseEvent: MouseEvent, _: Point ->
                val project = editorImpl.project
                if (project != null) {
                    // The semicolon is added before the query is written to the scratch file and
                    // executed.
                    val sqlToExecute = sqlQuery.addSemicolonIfMissing()
                    // The click position is passed as a RelativePoint, and the remaining steps run
                    // in the callback given to askConnectionIfNeeded.
                    askConnectionIfNeeded(project, RelativePoint(mouseEvent)) {
                        // If no scratch file can be created, nothing is opened or executed.
                        val file = createScratchFile(sqlToExecute) ?: return@askConnectionIfNeeded
                        openInRightSplitTab(project, file)
                        // Deferred to a later event after the tab has been opened, so the lookup
                        // can find the editor for the new file; if none is found, the query is not
                        // run.
                        EventQueue.invokeLater {
                            val sqlEditor = SqlEditorWithPreview.findOpenEditor(project, file) ?: return@invokeLater
                            DBeaverHelper.executeQuery(sqlToExecute, project) {
                                // The query result is turned into a model and shown in that
                                // editor.
                                sqlEditor.updateModel(DBeaverSqlHelper.buildResultModel(it))
                            }
                        }
                    }
                }
            }
            return PresentationRenderer(presentation)
        }
    }

}
