/*
 * Edits a service's env_file list as one semicolon-separated text row, with a browse editor for
 * picking files. Reading joins each entry's path with "; ". Writing splits the text back into
 * paths and reconciles the existing list in place through the service writer.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampdepl.toolwindow.inspector.items.WithEditor
import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.inspector.item.editor.ComposeDotEnvFilesBrowseEditor
import com.telsaria.ampintellij.docker.compose.model.service.ServiceEnvFileModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.intellij.openapi.project.Project

class ComposeServiceEnvFileItem(model: ComposeServiceInspectorModel) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model),
    WithEditor {

    override fun getName(): String {
        return "Env files"
    }

    override fun doGetValue(): String {
        val path = model.psi.envFile
            .map { it.path }
            .joinToString("; ")
        return path
    }

    override fun setValue_(value: String) {
        val writer = ComposeServiceWriter.getInstance(project)
        // Paths are trimmed and blanks dropped, so "a.env; ;b.env " becomes [a.env, b.env].
        writer.updateEnvFile(model.psi) { envFile ->
            val files = value.split(';').map { it.trim() }.filter { it.isNotEmpty() }
            val existingFiles = envFile.mapNotNull { it.path }.toSet()
            // Entries whose path is absent from the text are removed, including any with a null
            // path. Kept entries stay as they were.
            envFile.removeIf { !files.contains(it.path)}
            // Only paths not already present are appended, each as Mutable(path, true). For
            // example, old [a, b] with the text "b; c" leaves [b, c].
            val newFiles = files.minus(existingFiles)
            envFile.addAll(newFiles.map { ServiceEnvFileModel.Mutable(it, true) })
        }
    }

    override fun getEditor(project: Project): ComposeDotEnvFilesBrowseEditor {
        return ComposeDotEnvFilesBrowseEditor(project)
    }
}
