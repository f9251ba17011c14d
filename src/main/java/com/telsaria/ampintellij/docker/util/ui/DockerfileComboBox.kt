/*
 * Editable combo box that lists indexed Dockerfiles as paths relative to rootDirectory. Items are
 * plain strings: getFilePath turns a VirtualFile into a string on the way in, and getFile resolves
 * the selected string back against rootDirectory. A DockerfileTextField serves as the editor. An
 * optional create action adds an inline button that inserts and selects the new file's path. The
 * box starts with no selection, and dispose disconnects its message bus connection.
 */
package com.telsaria.ampintellij.docker.util.ui

import com.telsaria.ampintellij.docker.index.DockerfileIndexUtil
import com.telsaria.ampintellij.docker.msg.DockerBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.addExtension
import com.intellij.openapi.ui.setEmptyState
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.messages.MessageBusConnection
import javax.swing.DefaultComboBoxModel
import javax.swing.plaf.basic.BasicComboBoxEditor

class DockerfileComboBox(
    val project: Project,
    val rootDirectory: VirtualFile,
    val includeEmptyItem: Boolean = false,
    val createDockerfileAction: (() -> VirtualFile?)?,
) : ComboBox<String>(DefaultComboBoxModel()), Disposable {

    private val messageBusConnection: MessageBusConnection = project.messageBus.connect()
    private val editorTextField = DockerfileTextField(project, rootDirectory)

    init {
        createDockerfileAction?.let { action ->
            editorTextField.addExtension(
                AllIcons.General.InlineAdd,
                AllIcons.General.InlineAddHover,
                DockerBundle.message("dockerfile.combobox.create.tooltip"),
            ) {
                // A null result leaves both the items and the selection untouched.
                val dockerfile = action.invoke()
                if( dockerfile != null) {
                    val item = getFilePath(dockerfile)
                    addItem(item)
                    selectedItem = item
                }
            }
        }

        isEditable = true
        editor = object : BasicComboBoxEditor() {
            override fun createEditorComponent() = this@DockerfileComboBox.editorTextField

            // The editor may be given VirtualFiles or strings; a file is shown as its relative
            // path, and anything else by toString.
            override fun setItem(anObject: Any?) {
                val item = (anObject as? VirtualFile)?.let(::getFilePath) ?: anObject?.toString()
                super.setItem(item)
            }
        }
        fillItems()
        selectedItem = null
    }

    private fun fillItems() {
        val dockerfiles = DockerfileIndexUtil.getDockerfiles(GlobalSearchScope.allScope(project))
        removeAllItems()
        if (includeEmptyItem) {
            // When present, the empty entry is always index 0, which setFile relies on for a null
            // file.
            addItem("")
        }
        dockerfiles.map(::getFilePath).forEach(::addItem)
    }

    fun setFile(file: VirtualFile?) {
        when {
            file != null -> selectedItem = getFilePath(file)
            // Without an empty entry, a null file leaves the current selection as it is.
            includeEmptyItem -> selectedIndex = 0
        }
    }

    /**
     * An empty item counts as no file, and a path that does not resolve under rootDirectory also
     * yields null.
     */
    fun getFile() = selectedItem?.toString()?.takeIf { it.isNotEmpty() }?.let(rootDirectory::findFileByRelativePath)

    fun setEmptyState(text: String): DockerfileTextField = editorTextField.setEmptyState(text)

    private fun getFilePath(file: VirtualFile): String {
        val relativePath = VfsUtilCore.getRelativePath(file, rootDirectory)
        return when {
            // For root /p, the file /p/docker/Dockerfile gives docker/Dockerfile; a file outside
            // /p has no relative path and gives an empty string.
            relativePath.isNullOrEmpty() -> ""
            rootDirectory.findFileByRelativePath(relativePath) == null -> ""
            else -> relativePath
        }
    }

    override fun dispose() {
        messageBusConnection.disconnect()
    }
}
