/*
 * Offers an editor action that opens the KafkaTemplate creation wizard for the class around the
 * caret. The update step and the action itself find that class the same way, and the class must
 * carry Configuration directly or through inheritance. The update step also hides the action
 * unless Kafka is available for that class.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.bean.navigation.editor
import com.telsaria.ampsbb.kafka.util.isKafkaAvailable
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.psi.PsiClass
import com.intellij.psi.util.parentOfType

class DeclareKafkaTemplateBeanAction : BasePluginAnAction(
    text = "Create KafkaTemplate...",
    icon = SpringIcons.MessageQueues.kafka
) {

    /**
     * Runs update on a background thread, which is where the PSI reads in getConfigurationClass
     * take place.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun doActionPerformed(e: AnActionEvent) {
        val configClass = getConfigurationClass(e) ?: return
        ShowCreateKafkaTemplateWizardCommand().run(configClass)
    }

    override fun update(e: AnActionEvent) {
        // A missing editor, file, enclosing class or Configuration annotation gives null here,
        // which both disables and hides the action.
        val enabled = getConfigurationClass(e)?.let { isKafkaAvailable(it) } ?: false
        e.presentation.isEnabledAndVisible = enabled
    }

    @Suppress("UastIncorrectHandling")
    private fun getConfigurationClass(e: AnActionEvent): PsiClass? {
        val editor = e.editor ?: return null
        val pos = editor.caretModel.offset
        val usageElement = e.getData(PlatformDataKeys.PSI_FILE)?.findElementAt(pos)
        // Takes the nearest class that encloses the element under the caret, so a caret inside a
        // nested class picks the nested class.
        val pc = usageElement?.parentOfType<PsiClass>()
        return pc?.takeIf { SpringAnnotationUtil.isAnnotatedByInheritance(it, "org.springframework.context.annotation.Configuration") }
    }
}
