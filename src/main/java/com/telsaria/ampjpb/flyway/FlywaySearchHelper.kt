/*
 * Collects the project's versioned migration names by running every file name found through the
 * file-name index, extension by extension, through ResourceNameParser, which returns null for
 * names that aren't migrations. Names that parse but carry no version are dropped. The scan runs
 * inside a read action because the index needs read access.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.telsaria.ampjpb.flyway.ext.ResourceName
import com.telsaria.ampjpb.flyway.ext.ResourceNameParser

/**
 * Finds the Flyway migrations of the project by their file names.
 */
@Service(Service.Level.PROJECT)
class FlywaySearchHelper(val project: Project) {

    /**
     * The names of the project's SQL, Java and Kotlin files that read as versioned migrations with
     * the configured prefix and separator.
     */
    fun findAllVersionedMigrationNames(): Set<ResourceName> = runReadAction {
        // Project scope only, so migration-like files inside libraries and the SDK are never
        // counted.
        val scope = GlobalSearchScope.projectScope(project)
        MIGRATION_EXTENSIONS
            .flatMap { FilenameIndex.getAllFilesByExt(project, it, scope) }
            .mapNotNull { ResourceNameParser.parse(project, it.name) }
            .filter { it.version != null }
            .toSet()
    }

    companion object {
        /**
         * Files of any other extension are never looked at, whatever their names.
         */
        private val MIGRATION_EXTENSIONS = listOf("sql", "java", "kt")

        fun getInstance(project: Project): FlywaySearchHelper = project.service()
    }
}
