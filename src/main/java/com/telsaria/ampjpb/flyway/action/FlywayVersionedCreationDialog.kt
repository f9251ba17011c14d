/*
 * Specialises the shared source-file creation dialog for SQL migrations. It proposes the file name
 * from the names already in the chosen directory and keeps the chosen directory in the project
 * configuration between uses.
 */
package com.telsaria.ampjpb.flyway.action

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.CreationSourceFileDialog

/**
 * Dialog for a new versioned SQL migration: source root, directory and the file name, prefilled
 * with the next versioned name after the migrations already in the directory.
 */
class FlywayVersionedCreationDialog(project: Project, directoryPath: String, selectedResourcesDir: PsiDirectory?) :
    CreationSourceFileDialog(project, directoryPath, selectedResourcesDir) {

    init {
        title = FlywayResourceBundle.message("flyway.versioned.migration")
    }

    override fun getInitFileName(completedDirectory: PsiDirectory?): String {
        // With no directory chosen yet there are no existing names, so the helper proposes a name
        // from an empty list.
        val existingNames = completedDirectory?.files?.map { it.name } ?: emptyList()
        return FlywayHelper.getInstance(project).generateVersionedName(existingNames)
    }

    override fun getLastSelectedDirectoryPath(): String? = JpaBuddyIdeaProjectConfig.getInstance(project).flywayDirectory

    override fun saveSettings() {
        // Stores what getLastSelectedDirectoryPath reads back, trimmed of spaces and control
        // characters, so the next dialog opens in the same directory.
        JpaBuddyIdeaProjectConfig.getInstance(project).flywayDirectory = directoryField.text.trim { it <= ' ' }
    }

    override fun duplicateFileErrorMsg(): String = LiquibaseResourceBundle.message("Validation.changeLogFileExists")

    override fun getFileExt(): String = "sql"
}
