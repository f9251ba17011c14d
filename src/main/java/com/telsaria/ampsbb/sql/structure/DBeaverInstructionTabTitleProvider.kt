/*
 * Gives instruction temp files a localized tab title in place of their generated name, matching
 * the suffix DBeaverInstructionHelper uses; other files keep their name.
 */
package com.telsaria.ampsbb.sql.structure

import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.openapi.fileEditor.impl.EditorTabTitleProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class DBeaverInstructionTabTitleProvider: EditorTabTitleProvider {
    override fun getEditorTabTitle(project: Project, file: VirtualFile): String {
        return if (file.name.endsWith("dbeaver-integration-instruction.md")) {
            SQLBundle.message("dbeaver.integration.title")
        } else {
            file.name
        }
    }
}
