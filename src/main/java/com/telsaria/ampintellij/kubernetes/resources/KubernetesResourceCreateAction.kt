/*
 * An action named and iconed after one resource bean, which creates that resource in a chosen
 * directory and opens the new file in an editor.
 */
package com.telsaria.ampintellij.kubernetes.resources

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.guessProjectDir

class KubernetesResourceCreateAction(
    private val resource: KubernetesResourceEPBean
) : AnAction() {
    init {
        templatePresentation.text = resource.displayName
        templatePresentation.icon = resource.getIcon()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // A selected file is replaced by its parent so creation targets a directory, while a
        // selected directory is kept as is.
        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE).let {
            if (it != null && !it.isDirectory) {
                it.parent
            } else it
        }
        val dir = selectedFile ?: project.guessProjectDir()

        // Nothing is opened when creation returns null.
        val file = resource.create(project, dir) ?: return
        OpenFileDescriptor(project, file.virtualFile).navigate(true)
    }
}
