/*
 * Holds what the preview dialog edits for one changelog: how and where it is saved, its file name
 * and type, an optional include target and the connection. Two helpers resolve the include file
 * and the output directory from the current values.
 */
package com.telsaria.ampjpb.ui.liquibase

import com.telsaria.ampjpb.liquibase.writer.LiquibaseFileType
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.ui.AbstractProjectBrowseFileField
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jgoodies.binding.beans.Model

class ChangeLogModel(fileName: String) : Model() {

    var fileName: String = fileName
    var directory: String = ""
    var includeChangeLogPath: String? = null
    var includeContext: String? = null
    var includeAsFolder: Boolean = false

    var fileType: LiquibaseFileType? = null
    var saveType: SaveType = SaveType.File
    var dbConnection: DataStore? = null

    enum class SaveType {
        File, Scratch, Clipboard, DatabaseConsole;
        /**
         * These labels are shown to the user, for example "Scratch File". File and Clipboard show
         * their plain names.
         */
        override fun toString() = when (this) {
            Scratch -> "Scratch File"
            DatabaseConsole -> "Database Console"
            else -> name
        }
    }

    override fun toString() = "${this::class.simpleName}($fileName)"

    fun getIncludeChangeLogFile(project: Project): PsiFile? {
        // A null or blank include path gives null without looking up a file.
        return includeChangeLogPath?.let {
            if (it.isBlank()) {
                return null
            }
            return ChangeLogField.getChangeLogFile(project, it)
        }
    }

    fun getDirectoryAbsolutePath(project: Project): String {
        return when (saveType) {
            // Scratch saves ignore directory and use the scratch root path.
            SaveType.Scratch -> ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
            else -> AbstractProjectBrowseFileField.getAbsolutePath(project, directory)
        }
    }

}
