/*
 * Supplies a single HibernateShowSQLFilter as the default console filter for a project, so console
 * output lines pass through it.
 */
package com.telsaria.ampsbb.sql.query.console

import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

class HibernateSQLConsoleFilterProvider : ConsoleFilterProvider {
    override fun getDefaultFilters(project: Project): Array<Filter> {
        // Each call builds a new filter instance, so the capture state held in its fields is not
        // shared with filters from other calls.
        return arrayOf(
            HibernateShowSQLFilter()
        )
    }
}
