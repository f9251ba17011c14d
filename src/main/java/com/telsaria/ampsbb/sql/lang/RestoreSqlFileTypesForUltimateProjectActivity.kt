/*
 * Runs at project startup and returns the "sql" extension to the platform's SQL language file
 * type. It acts only when HProjectUtils.isUltimate() is true, when a language with ID "SQL" exists
 * and when that language has a file type. Inside an EDT write action, it reassigns the extension
 * only if the current owner is unknown or is AmpSQLFileType.
 */
package com.telsaria.ampsbb.sql.lang

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.lang.Language
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

class RestoreSqlFileTypesForUltimateProjectActivity : ProjectActivity {

    override suspend fun execute(project: Project) {

        if (!HProjectUtils.isUltimate()) return

        val language = Language.findLanguageByID("SQL") ?: return
        val fileType = language.associatedFileType

        if (fileType != null) {
            edtWriteAction {
                val fileTypeManager = FileTypeManager.getInstance()
                val sqlFileType = fileTypeManager.getFileTypeByExtension("sql")
                // Any other file type that already owns "sql" is left alone, so only this plugin's
                // own type or an unassigned extension is overridden.
                if (sqlFileType == UnknownFileType.INSTANCE || sqlFileType is AmpSQLFileType) {
                    fileTypeManager.associate(fileType, ExtensionFileNameMatcher(fileType.defaultExtension))
                }
            }
        }
    }

}
