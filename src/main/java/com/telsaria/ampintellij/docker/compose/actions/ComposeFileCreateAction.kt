/*
 * Creates a new Compose YAML file from a dialog and opens it with the caret inside an empty
 * services block. actionPerformed seeds the dialog with the guessed project directory, and
 * showDialogAndCreate reads the name and directory back after the dialog is confirmed. The write
 * command builds the file in memory, copies it into the directory through storeIntoDir, then edits
 * and opens the stored copy.
 */
package com.telsaria.ampintellij.docker.compose.actions

import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiManager
import com.intellij.psi.util.endOffset
import org.jetbrains.yaml.YAMLElementGenerator
import org.jetbrains.yaml.YAMLFileType

open class ComposeFileCreateAction : AnAction() {

    init {
        this.templatePresentation.icon = DockerIcons.General.dockerComposeFile
        this.templatePresentation.text = DockerBundle.message("compose.create.action.name")
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        showDialogAndCreate(project, project.guessProjectDir())
    }

    protected open fun showDialogAndCreate(project: Project, initialDirectory: VirtualFile?): PsiFile? {
        val dialog = ComposeFileCreateDialog(project, initialDirectory)
        if (!dialog.showAndGet()) {
            return null
        }

        var name = dialog.name
        val dir = dialog.dir ?: return null
        // Names without a YAML extension get .yaml appended, so compose becomes compose.yaml,
        // while stack.yml is kept as is.
        if (!name.endsWith(".yaml") && !name.endsWith(".yml")) {
            name = "$name.yaml"
        }

        // Any exception in the write command, such as a missing directory, becomes a null result
        // instead of propagating.
        return runCatching {
            val fileName = name
            WriteCommandAction.writeCommandAction(project)
                .withName(DockerBundle.message("compose.create.action.history.name", fileName))
                .withGlobalUndo()
                .compute<PsiFile, Throwable> {
                    val psiFile = PsiFileFactory.getInstance(project).createFileFromText(
                        fileName, YAMLFileType.YML, "services:",
                    )
                    // Later edits and navigation use res, the file returned by the directory, not
                    // the in-memory psiFile.
                    val res = storeIntoDir(psiFile, dir)
                    // Indent the next line so the caret lands inside the "services" block
                    res.addAfter(YAMLElementGenerator.getInstance(project).createIndent(2), res.lastChild)
                    OpenFileDescriptor(res.project, res.virtualFile, res.endOffset).navigate(true)
                    res
                }
        }.getOrNull()
    }

    /**
     * Throws IllegalStateException when the directory has no PSI counterpart; the caller's
     * runCatching absorbs it.
     */
    private fun storeIntoDir(file: PsiFile, dir: VirtualFile): PsiFile {
        val directory = PsiManager.getInstance(file.project).findDirectory(dir)
            ?: error("Can't find creation directory")
        return directory.add(file) as PsiFile
    }
}
