/*
 * Scans each console line for file names ending in .sql, .java or .kt. It links the first name
 * that parses as a migration name for the project and exists in project scope. The link opens that
 * file at its start.
 */
package com.telsaria.ampjpb.flyway

import com.telsaria.ampjpb.flyway.ext.ResourceNameParser
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.FileHyperlinkInfo
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import java.util.regex.Pattern

/**
 * Links the migration files Flyway names in the console (e.g. "Location : db/migration/V1__init.sql")
 * to the project's file of that name.
 */
class FlywayConsoleFilter(val project: Project) : Filter {

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        val startLineIdx = entireLength - line.length
        val matcher = FILE_NAME.matcher(line)
        // A match that isn't a migration or has no file is skipped and the scan goes on, so a
        // later name on the line can still be linked; at most one link per line is returned.
        while (matcher.find()) {
            val fileName = matcher.group(1)
            // Only names that read as migrations with the project's prefix and separator are linked.
            ResourceNameParser.parse(project, fileName) ?: continue
            // When several project files share the name, the index's first one is taken.
            val file = FilenameIndex.getVirtualFilesByName(fileName, GlobalSearchScope.projectScope(project)).firstOrNull()
                ?: continue
            return Filter.Result(startLineIdx + matcher.start(1), startLineIdx + matcher.end(1),
                object : FileHyperlinkInfo {
                    override fun navigate(project: Project) {
                        descriptor.navigate(true)
                    }

                    override fun getDescriptor(): OpenFileDescriptor = OpenFileDescriptor(project, file, 0)
                })
        }
        return null
    }

    companion object {
        /** A file name of a migration: no separators or spaces, ending in .sql, .java or .kt. */
        private val FILE_NAME = Pattern.compile("([^\\s/\\\\(\\)\"'`]+\\.(?:sql|java|kt))\\b")
    }
}
