/*
 * Exposes an MCP tool that reports a project's or a module's database migration files. Inside a
 * smart read action it builds a search scope and looks for Liquibase changelogs first. Only when
 * no changelog yields a project path does it walk the non-test source roots for files whose names
 * the Flyway resource-name parser accepts. The first non-empty result decides the reported system;
 * with neither, the result is NONE and an empty list. The companion's detection function can also
 * be called without the tool and then defaults to the whole project scope.
 */
package com.telsaria.amplicode.mcp.spring.data.migration

import com.telsaria.ampjpb.flyway.ext.ResourceNameParser
import com.telsaria.ampjpb.liquibase.LiquibaseSearchHelper
import com.telsaria.ampjpb.util.JpbVfsUtil
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.getSearchScope
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileVisitor
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import kotlinx.coroutines.currentCoroutineContext

class ListMigrationFilesTool : McpToolset {

    override val category: McpToolCategory = McpToolCategory.DB_MIGRATIONS

    @McpTool("list_db_migration_files")
    @McpDescription(
        """
        |Lists database migration files (Liquibase changelogs or Flyway scripts).
        |
        |When to use:
        |- Need to find existing migrations before creating new ones
        |- Need to understand migration history
    """
    )
    suspend fun listDbMigrationFiles(
        @McpDescription(
            description = """
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
"""
        )
        moduleName: String? = null,
    ): ListDbMigrationFilesResponse {
        val project = currentCoroutineContext().getProject()
        // smartReadAction waits for indexing to finish and holds a read lock, which both the
        // changelog search and the file-index queries below require.
        val (files, type) = smartReadAction(project) {
            val searchScope = getSearchScope(project, moduleName)
            detectMigrationFiles(project, searchScope)
        }

        return ListDbMigrationFilesResponse(files, type)
    }

    companion object {
        fun detectMigrationFiles(
            project: Project,
            searchScope: GlobalSearchScope = GlobalSearchScope.projectScope(project),
        ): Pair<List<String>, MigrationFileType> {
            // Changelogs whose project path is null are dropped; if every one is dropped, the
            // Flyway search runs instead.
            val liquibaseFiles = LiquibaseSearchHelper.getInstance(project)
                .collectDbChangeLogs(searchScope)
                .mapNotNull { it.getProjectPath() }
            // Liquibase takes precedence, so a project containing both kinds reports only the
            // Liquibase files.
            if (liquibaseFiles.isNotEmpty()) {
                return liquibaseFiles to MigrationFileType.LIQUIBASE
            }

            val flywayFiles = findFlywayFiles(project, searchScope)
            if (flywayFiles.isNotEmpty()) {
                return flywayFiles to MigrationFileType.FLYWAY
            }

            return emptyList<String>() to MigrationFileType.NONE
        }

        private fun findFlywayFiles(project: Project, searchScope: GlobalSearchScope): List<String> {
            val result = mutableListOf<String>()

            val fileIndex = ProjectFileIndex.getInstance(project)
            // Roots outside the scope are skipped whole, but files are checked again below because
            // a scope such as a single module can be narrower than a root.
            val sourceRoots = JpbVfsUtil.getAllSourceRoots(project, true).filter { sourceRoot ->
                !fileIndex.isInTestSourceContent(sourceRoot) && searchScope.contains(sourceRoot)
            }
            sourceRoots.forEach { sourceRoot ->
                VfsUtil.visitChildrenRecursively(sourceRoot, object : VirtualFileVisitor<Void>() {
                    // Visits every entry under the root, directories included; nothing is pruned.
                    override fun visitFileEx(file: VirtualFile): Result {
                        if (!file.isDirectory && searchScope.contains(file)) {
                            // Only the file name is examined, never the contents; a null result
                            // means the name was not recognised as a migration.
                            val resourceName = ResourceNameParser.parse(project, file.name)
                            if (resourceName != null) {
                                val projectPath = file.getProjectPath(project)
                                if (projectPath != null) {
                                    result.add(projectPath)
                                }
                            }
                        }

                        return CONTINUE
                    }
                })
            }

            // Paths appear in the order the roots and their trees were visited.
            return result
        }
    }
}
