/*
 * Offers an intention inside Docker Compose files when the caret sits within a service entry, and
 * generates a Dockerfile for that service. Both isAvailable and invoke find the service through
 * findServiceElement, which climbs the PSI tree from the caret. invoke then parses the service and
 * shows a dialog that returns a file name, directory, base image and copy list. If the file
 * already exists, it asks before overwriting, then writes the text in a write command and opens
 * the result.
 */
package com.telsaria.ampintellij.docker.compose.actions.codeinsight.intention

import com.telsaria.ampdepl.util.askOverrideExistingFile
import com.telsaria.ampintellij.docker.compose.psi.isDockerCompose
import com.telsaria.ampintellij.docker.compose.psi.ComposePatterns
import com.telsaria.ampintellij.docker.compose.psi.parser.service.ComposeServiceParser
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.telsaria.ampintellij.docker.util.DockerIcons
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import javax.swing.Icon
import org.jetbrains.yaml.psi.YAMLKeyValue

internal class CreateCustomDockerfileIntentionAction : BaseIntentionAction(), Iconable {

    override fun getText() = DockerBundle.message("customDockerfile.intention.title")

    /**
     * The family name reuses the title, so every instance of this intention groups under one
     * label.
     */
    override fun getFamilyName() = text

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        file ?: return false
        if (!file.isDockerCompose()) return false

        return findServiceElement(file, editor) != null
    }

    override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
        file ?: return

        val serviceKeyValue = findServiceElement(file, editor) as? YAMLKeyValue ?: return
        val service = ComposeServiceParser.parseService(serviceKeyValue) ?: return

        val serviceName = serviceKeyValue.keyText

        val dialog = CreateCustomDockerfileDialog(project, file, serviceName, service)
        val result = dialog.showAndGetResult() ?: return

        val fileName = result.name
        val dir = result.dir
        // When no file with that name exists, the check is true without prompting; otherwise the
        // user's answer decides, and a refusal ends the action before anything is written.
        val overrideExistingFile = VirtualFileUtil.findFile(dir, fileName) == null || askOverrideExistingFile(project)
        if (!overrideExistingFile) return

        // The content is one FROM line, then one COPY line per copy entry, each ending in a
        // newline; each entry is destructured as (path, toPath) and written with toPath first.
        val dockerFileContent = buildString {
            append("FROM ${result.baseImage}").append('\n')
            result.copy.forEach { (path, toPath) ->
                append("COPY $toPath $path").append('\n')
            }
        }

        // Writing inside a named command makes the change undoable as one step; an existing child
        // file is reused rather than recreated.
        WriteCommandAction.writeCommandAction(project)
                .withName(DockerBundle.message("customDockerfile.intention.action"))
                .run<RuntimeException> {
                    val createdFile = dir.findChild(fileName) ?: dir.createChildData(this, fileName)
                    VfsUtil.saveText(createdFile, dockerFileContent)
                }

        // The file is looked up again because the one created inside the write lambda is not
        // visible here; navigation is skipped if it cannot be found.
        val createdFile = VirtualFileUtil.findFile(dir, fileName)
        if (createdFile != null) {
            OpenFileDescriptor(project, createdFile).navigate(true)
        }
    }

    // Walks up from the caret element (inclusive) to the enclosing compose service, stopping at the file
    private fun findServiceElement(file: PsiFile, editor: Editor?): PsiElement? {
        // Without an editor there is no caret, so no service is found and the intention is
        // reported unavailable.
        val position = editor?.caretModel?.offset ?: return null
        var element: PsiElement? = file.findElementAt(position)
        while (element != null) {
            if (ComposePatterns.service.accepts(element)) {
                break
            }
            // Reaching the file means no service encloses the caret, so the walk stops rather than
            // climbing into directories.
            if (element is PsiFile) {
                element = null
                break
            }
            element = element.parent
        }
        return element
    }

    /**
     * invoke shows a modal dialog, which cannot run inside a write action, so writing is started
     * explicitly later.
     */
    override fun startInWriteAction() = false

    /**
     * No preview is generated, since the result depends on dialog input.
     */
    override fun generatePreview(project: Project, editor: Editor, file: PsiFile) = IntentionPreviewInfo.EMPTY

    override fun getIcon(flags: Int) = DockerIcons.General.docker
}
