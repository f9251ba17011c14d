/*
 * Builds the dialog form for creating a class that also needs a type argument. It has the shared
 * class-name field from ClassEditorView, a class picker limited to the given search scope and
 * linked to Model.genericQName, and the shared footer.
 */
package com.telsaria.ampsbb.mvc.configuration.action

import com.telsaria.ampintellij.ui.component.ClassField
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.ui.ClassEditorView
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.intellij.execution.application.ClassEditorField
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel

class ClassWithGenericEditor(
  project: Project,
  model: Model,

  @NlsContexts.Label
  private val classFieldLabel: String,

  override val packageRecentKey: String,
  genericTypesScope: GlobalSearchScope
) : ClassEditorView<ClassWithGenericEditor.Model>(project, model) {

  /**
   * Offers only classes inside genericTypesScope, which the caller narrows to source roots when it
   * can.
   */
  private val genericClassField: ClassEditorField =
    ClassField.classTextField(project, genericTypesScope)

  override fun buildPanel(panel: Panel) {
    panel.classField(classFieldLabel, true)

    // The label comes from title, so the message gets a trailing colon.
    panel.row(SpringBundle.title("classEditor.objectType")) {
      cell(genericClassField).align(Align.FILL)
        .bindItem(model::genericQName)
    }

    panel.footer()
  }

  /**
   * genericQName defaults to empty; NewGenericClassActionBase starts it as java.lang.Object
   * instead.
   */
  class Model(
    var genericQName: String = ""
  ) : ClassEditorView.Model()

}
