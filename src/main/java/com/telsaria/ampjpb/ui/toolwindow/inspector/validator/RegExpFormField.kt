/*
 * Wraps a one-line regular-expression editor in a panel and keeps a form value model in sync with
 * it. The editor's document starts from the model's value, and each document change writes the
 * whole field text back into the model.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector.validator

import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.ui.SRegexpField
import com.telsaria.ampjpb.ui.propertyform.FormValueModel
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project

import java.awt.Dimension

import net.miginfocom.layout.CC

internal class RegExpFormField(project: Project, valueModel: FormValueModel) : StudioMigPanel() {
  val field: SRegexpField

  override fun setEnabled(enabled: Boolean) {
    // Forwarding the flag makes disabling the panel also disable the editor inside it.
    super.setEnabled(enabled)
    field.isEnabled = enabled
  }

  init {
    // A null or non-String model value starts the editor empty.
    val document = EditorFactory.getInstance().createDocument(valueModel.value as? String ?: "")
    field = SRegexpField(document, project)
    field.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) {
        valueModel.value = field.text
      }
    })
    field.isOneLineMode = true
    field.minimumSize = Dimension(0, 25)
    field.alignmentY = 1.0f
    add(field, CC().spanX().grow().push())
    border = null
  }
}
