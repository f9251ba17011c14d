/*
 * Runs the NewTopic insertion. After the early-exit check it finds the configuration class at the
 * caret, moves the caret into the class body and starts the language's NewTopic live template
 * there.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaSectionUtils
import com.telsaria.ampsbb.kafka.KafkaLanguageFacade
import com.telsaria.ampsbb.kafka.util.getConfigurationClassAtCaret
import com.telsaria.ampsbb.kafka.util.moveCaretIntoClassBody
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class NewTopicHandler : CodeInsightActionHandler {

  override fun invoke(project: Project, editor: Editor, file: PsiFile) {
    if (JpaSectionUtils.needToShowDialog(project)) {
      return
    }
    val psiClass = getConfigurationClassAtCaret(editor) ?: return
    // Each step returns silently when it fails. Nothing is inserted if the caret cannot be placed
    // in the body, or if the file's language has no facade or no template.
    if (!editor.moveCaretIntoClassBody(psiClass)) return
    val facade = KafkaLanguageFacade.forLanguage(file.language) ?: return
    val templateBuilder = facade.newTopicTemplate ?: return
    TemplateManager.getInstance(project).startTemplate(editor, templateBuilder)
  }
}
