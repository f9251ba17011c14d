/*
 * Project-level service that creates .dockerignore files. create shows the dialog, asks before
 * overwriting an existing file, takes content from the first registered template that returns any,
 * writes it and opens the file in the editor. createFile does the write inside an undoable write
 * command, reusing an existing file of that name. createFileFromTemplate writes content from one
 * specific template class instead.
 */
package com.telsaria.ampintellij.docker.ignorefile

import com.telsaria.ampdepl.util.askOverrideExistingFile
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findFile

@Service(Service.Level.PROJECT)
class DockerIgnoreFileCreator(val project: Project) {
    companion object {
        fun getInstance(project: Project): DockerIgnoreFileCreator = project.service()
    }


    fun create() {
        val dialog = DockerIgnoreFileCreateDialog(project)
        // Cancelling the dialog ends creation with nothing written.
        if (!dialog.showAndGet()) return
        val dir = dialog.dir ?: return
        val name = dialog.name

        // Short-circuits, so the overwrite prompt appears only when a file with that name already
        // exists.
        val createFile = dir.findFile(name) == null || askOverrideExistingFile(project)
        if (createFile) {
            // The first template that provides content wins
            val content = DockerIgnoreFileTemplate.EP_NAME.extensionList
                .firstNotNullOfOrNull { it.getContent(project, dir) }
                ?: ""

            createFile(name, dir, content)

            // Looks the file up again because createFile does not return it.
            dir.findFile(name)?.let {
                OpenFileDescriptor(project, it).navigate(true)
            }
        }
    }

    fun createFile(name: String, dir: VirtualFile, content: String) {

        // VFS changes must happen inside a write action; the command also gives the change an undo
        // entry with this name.
        WriteCommandAction.writeCommandAction(project).withName("Generate .dockerignore File").run<Throwable> {
            val file = dir.findChild(name) ?: dir.createChildData(this, name)
            VfsUtil.saveText(file, content)
        }
    }


    fun <T : DockerIgnoreFileTemplate> createFileFromTemplate(name: String, dir: VirtualFile, templateClass: Class<T>) {
        // If no template of that class is registered, the file is still written with empty
        // content.
        val template = DockerIgnoreFileTemplate.EP_NAME.findExtension(templateClass)
        val content = template?.getContent(project, dir) ?: ""
        return createFile(name, dir, content)
    }
}
