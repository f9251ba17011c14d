/*
 * Supplies the Docker image combo box with an image-search autocompletion field, building a new
 * one for the given project on every call.
 */
package com.telsaria.ampintellij.docker.intellij.intellij.ui

import com.telsaria.ampintellij.docker.util.ui.DockerImageComboBox
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField

class DockerSearchImageTextFieldProvider : DockerImageComboBox.TextFieldProvider {
  override fun getTextField(project: Project): EditorTextField {
    return DockerSearchImageTextField(project)
  }
}
