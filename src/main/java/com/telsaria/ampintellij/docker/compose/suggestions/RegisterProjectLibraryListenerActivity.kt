/*
 * Once indexing has finished, this adds a ProjectLibraryListener to the project's library table,
 * so libraries added after that point lead to suggestion checks.
 */
package com.telsaria.ampintellij.docker.compose.suggestions

import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar
import com.intellij.openapi.startup.ProjectActivity

class RegisterProjectLibraryListenerActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        DumbService.getInstance(project).runWhenSmart {
            LibraryTablesRegistrar.getInstance().getLibraryTable(project).addListener(ProjectLibraryListener(project))
        }
    }
}
