/*
 * Turns one Hibernate schema-validation console line into at most one hyperlink, holding only the
 * table and column names. Navigation happens later, on click: each hyperlink info looks the names
 * up through the project's LiquibaseReferenceManager inside a read action. It goes to the PSI
 * element found, and does nothing when none is found.
 */
package com.telsaria.ampjpb.db

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.util.PsiNavigateUtil
import com.telsaria.ampjpb.reference.LiquibaseReferenceManager

/**
 * Links the tables and columns named in Hibernate's schema-validation messages ("Schema-validation:
 * missing table [orders]", "... missing column [total] in table [orders]", "... wrong column type
 * encountered in column [total] in table [orders] ...") to the entity class or attribute mapped to
 * them.
 */
class HibernateValidationFilter : Filter {

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        if (!line.contains(SCHEMA_VALIDATION)) return null
        // entireLength is the console offset just past this line, so the line starts at that
        // offset minus its length; e.g. entireLength 120 and a 40-character line give a start of
        // 80.
        val lineStart = entireLength - line.length
        // The column form is tried first because its text also contains "table [..]", which TABLE
        // would otherwise match; only the column name is linked, and since ranges here are
        // end-exclusive the end is last + 1.
        COLUMN_IN_TABLE.find(line)?.let { match ->
            val column = match.groups[1]!!
            val table = match.groupValues[2]
            return Filter.Result(lineStart + column.range.first, lineStart + column.range.last + 1,
                ColumnHyperlinkInfo(table, column.value))
        }
        TABLE.find(line)?.let { match ->
            val table = match.groups[1]!!
            return Filter.Result(lineStart + table.range.first, lineStart + table.range.last + 1, TableHyperlinkInfo(table.value))
        }
        return null
    }

    private class TableHyperlinkInfo(private val table: String) : HyperlinkInfo {
        override fun navigate(project: Project) {
            val element = runReadAction { LiquibaseReferenceManager.getInstance(project).findTableOwnerElementByTableName(table) }
            element?.let { PsiNavigateUtil.navigate(it) }
        }
    }

    private class ColumnHyperlinkInfo(private val table: String, private val column: String) : HyperlinkInfo {
        override fun navigate(project: Project) {
            val element = runReadAction {
                val manager = LiquibaseReferenceManager.getInstance(project)
                // When no attribute is found for the column, the link still leads to the table's
                // owner.
                manager.findAttributeMember(table, column) ?: manager.findTableOwnerElementByTableName(table)
            }
            element?.let { PsiNavigateUtil.navigate(it) }
        }
    }

    companion object {
        private const val SCHEMA_VALIDATION = "Schema-validation:"
        private val COLUMN_IN_TABLE = Regex("column \\[([^\\]]+)] in table \\[([^\\]]+)]")
        private val TABLE = Regex("table \\[([^\\]]+)]")
    }
}
