/*
 * Declares an extension point through which plugins supply editor actions for a Compose file,
 * given the project, its PSI file and the file editor showing it.
 */
package com.telsaria.ampintellij.docker.compose.enp

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

interface ComposeEditorActionProvider {

    companion object {

        val EP_NAME = ExtensionPointName.create<ComposeEditorActionProvider>(
            "com.telsaria.ampintellij.docker.compose.editor.notificationPanel.contributor"
        )
    }

    fun getActions(project: Project, psiFile: PsiFile, editor: FileEditor): List<AnAction>
}
