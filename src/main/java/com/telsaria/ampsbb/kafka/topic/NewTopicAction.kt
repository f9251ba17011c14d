/*
 * An editor action that inserts a NewTopic bean. It is offered only when the caret is inside a
 * configuration class, the code is Java and Kafka is available, and it hands the insertion to
 * NewTopicHandler.
 */
package com.telsaria.ampsbb.kafka.topic

import com.telsaria.ampsbb.kafka.KafkaIcons
import com.telsaria.ampsbb.kafka.util.getConfigurationClassAtCaret
import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class NewTopicAction : CodeInsightAction() {

  override fun update(e: AnActionEvent) {
    // The icon is set on every update, and then the base class decides whether the action is
    // enabled, which goes through isValidForFile.
    e.presentation.icon = KafkaIcons.kafkaBlackLogo
    super.update(e)
  }

  override fun isValidForFile(project: Project, editor: Editor, file: PsiFile): Boolean {
    val configurationPsiClass = getConfigurationClassAtCaret(editor) ?: return false
    return isKafkaAvailable(configurationPsiClass) && configurationPsiClass.language == JavaLanguage.INSTANCE
  }

  override fun getHandler(): CodeInsightActionHandler = NewTopicHandler()
}
