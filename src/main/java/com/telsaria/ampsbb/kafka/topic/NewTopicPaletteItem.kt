/*
 * A palette entry that inserts a NewTopic bean into a Spring configuration class chosen from the
 * palette context, using the language facade's live template. A Boolean flag in the editor's user
 * data records whether an earlier template from this item is still running. The flag is set before
 * each start and cleared by the template listener when the template finishes or is cancelled, so a
 * second click while it is set shows a warning hint.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.ui.toolwindow.palette.item.showWarningHint
import com.telsaria.ampsbb.kafka.KafkaLanguageFacade
import com.telsaria.ampsbb.kafka.util.moveCaretIntoClassBody
import com.telsaria.ampsbb.kafka.util.selectSpringConfigurationClass
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.util.Key

class NewTopicPaletteItem : ItemBase(
    category = "Kafka",
    icon = AllIcons.Webreferences.MessageQueue) {

  companion object {
    /**
     * The default of false means an editor this item has never touched counts as having no
     * template in progress.
     */
    private val TEMPLATE_IN_PROGRESS_KEY =
        Key.create<Boolean>("com.telsaria.amplicode.kafka.newTopicTemplateInProgress")
  }

  override fun getCaption(): String = "NewTopic"

  override fun getDescription(): String =
      "Generate NewTopic bean that makes Kafka to create topic with specified params."

  override fun actionPerformed(paletteItemContext: PaletteItemContext) {
    val editor = paletteItemContext.editor ?: return
    // A null from either the facade lookup or its newTopicTemplate leads to the Unsupported
    // language hint.
    val templateBuilder =
        paletteItemContext
            .let { KafkaLanguageFacade.forLanguage(it.psiFile.language) }
            ?.newTopicTemplate
    if (templateBuilder != null) {
      val psiClass = paletteItemContext.selectSpringConfigurationClass() ?: return
      if (!editor.moveCaretIntoClassBody(psiClass)) return
      // When the insertion is not at the current caret, the file is opened in an editor with
      // focus, after the caret has already been moved into the class body.
      if (!paletteItemContext.insertToCaretPosition) {
        val fileEditorManager = FileEditorManager.getInstance(paletteItemContext.project)
        fileEditorManager.openEditor(
            OpenFileDescriptor(paletteItemContext.project, paletteItemContext.psiFile.virtualFile), true)
      }

      if (getTemplateIsStillInProgress(editor)) {
        paletteItemContext.showWarningHint("Previously added NewTopic template was cancelled")
      }
      setTemplateIsStillInProgress(editor, true)

      TemplateManager.getInstance(paletteItemContext.project).startTemplate(
          editor,
          templateBuilder,
          object : TemplateEditingAdapter() {
            // Both callbacks clear the flag, whether the template was completed, broken off or
            // cancelled.
            override fun templateFinished(template: Template, brokenOff: Boolean) {
              setTemplateIsStillInProgress(editor, false)
            }

            override fun templateCancelled(template: Template?) {
              setTemplateIsStillInProgress(editor, false)
            }
          })
    } else {
      paletteItemContext.showWarningHint("Unsupported language")
    }
  }

  private fun getTemplateIsStillInProgress(editor: Editor): Boolean {
    return TEMPLATE_IN_PROGRESS_KEY.get(editor, false)
  }

  private fun setTemplateIsStillInProgress(editor: Editor, value: Boolean) {
    TEMPLATE_IN_PROGRESS_KEY.set(editor, value)
  }
}
