/*
 * Adds a KafkaTemplate to the current file from an IDE palette. When the item runs, it looks up
 * existing KafkaTemplate beans in the file's resolve scope. If none are found, it goes straight to
 * the custom flow; otherwise it shows a popup with the custom entry, a separator, then one entry
 * per found bean. Picking a found bean autowires it at the caret, qualified by its @Bean name when
 * one is declared. The custom flow asks for a target class, runs a configuration wizard, writes
 * the bean declarations in one undoable command, then reports the collected changes.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampintellij.ui.toolwindow.palette.item.showWarningHint
import com.telsaria.ampjpb.util.StudioAnnotationUtil
import com.telsaria.ampsbb.ProjectChangesCollector
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardFactory
import com.telsaria.ampsbb.kafka.serialization.wizard.saveValuesToHistory
import com.telsaria.ampsbb.kafka.serialization.wizard.setValuesFromHistory
import com.telsaria.ampsbb.kafka.util.KafkaTemplateUtils
import com.telsaria.ampsbb.kafka.util.createActionGroupPopup
import com.telsaria.ampsbb.kafka.util.createPsiClassSelector
import com.telsaria.ampsbb.kafka.util.show
import com.telsaria.ampsbb.palette.bean.AutowireBeanItem
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.util.PsiUtil
import javax.swing.Icon

class KafkaTemplatePaletteItem : ItemBase("Kafka", KAFKA_TEMPLATE_ICON) {

    override fun getCaption() = "KafkaTemplate"

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        val autowireCustomKafkaTemplateAction = AutowireCustomKafkaTemplateAction(paletteItemContext)
        val scope = paletteItemContext.psiFile.resolveScope
        val beanInfos = KafkaTemplateUtils.findKafkaTemplateBeans(paletteItemContext.project, scope)
        val autowirePredefinedKafkaTemplateActions = beanInfos
            .map { AutowirePredefinedKafkaTemplateAction(it, paletteItemContext) }
            .toList()

        // With no predefined beans the popup would hold only the custom entry, so that action runs
        // directly instead.
        if (autowirePredefinedKafkaTemplateActions.isEmpty()) {
            ActionManager.getInstance()
                .tryToExecute(autowireCustomKafkaTemplateAction, null, null, null, true)
        } else {
            val allActions = buildList<AnAction> {
                add(autowireCustomKafkaTemplateAction)
                add(Separator())
                addAll(autowirePredefinedKafkaTemplateActions)
            }
            val actionPopup = JBPopupFactory.getInstance()
                .createActionGroupPopup("Add KafkaTemplate", allActions)
            actionPopup.show(paletteItemContext)
        }
    }

    private class AutowirePredefinedKafkaTemplateAction(
        private val kafkaTemplateBeanInfo: BeanInfo,
        private val paletteItemContext: PaletteItemContext
    ) : AnAction(KAFKA_TEMPLATE_ICON) {

        init {
            // Key and value types are shown only when exactly two type arguments are known, e.g.
            // KafkaTemplate<String, Long>; any other count falls back to plain "KafkaTemplate".
            val text = if (kafkaTemplateBeanInfo.typeArguments.size == 2) {
                val keyType = kafkaTemplateBeanInfo.typeArguments[0]
                val valType = kafkaTemplateBeanInfo.typeArguments[1]
                "KafkaTemplate<${keyType.presentableText}, ${valType.presentableText}>"
            } else {
                "KafkaTemplate"
            }
            templatePresentation.text = text
        }

        override fun actionPerformed(e: AnActionEvent) {
            val autowireBeanItem = toAutowireBeanItem(kafkaTemplateBeanInfo)
            // Null means no @Bean factory method could be read, or every declared bean name was
            // empty.
            if (autowireBeanItem == null) {
                paletteItemContext.showWarningHint("Can't autowire the KafkaTemplate")
            } else {
                autowireBeanItem.actionPerformed(
                    paletteItemContext.project,
                    paletteItemContext.psiFile,
                    paletteItemContext.insertToCaretPosition
                )
            }
        }

        private fun toAutowireBeanItem(beanInfo: BeanInfo): AutowireBeanItem? {
            val initMethod = beanInfo.initMethod
            val annotation = initMethod?.getAnnotation("org.springframework.context.annotation.Bean") ?: return null

            val nameValues = StudioAnnotationUtil.getArrayAttributeValue(annotation, "name")
            val valueValues = StudioAnnotationUtil.getArrayAttributeValue(annotation, "value")
            val names = (nameValues + valueValues).toSet()
            // No declared names leaves the bean identified by type alone, so the qualifier is
            // null.
            if (names.isEmpty()) {
                return AutowireBeanItem(
                    beanInfo,
                    "Declared Beans",
                    SpringIcons.BeanClasses.beanIcon,
                    null,
                    beanInfo.typeArguments
                )
            }

            for (name in names) {
                if (!name.isNullOrEmpty()) {
                    return AutowireBeanItem(
                        beanInfo,
                        "Declared Beans",
                        SpringIcons.BeanClasses.beanIcon,
                        name,
                        beanInfo.typeArguments
                    )
                }
            }
            return null
        }
    }

    private class AutowireCustomKafkaTemplateAction(
        private val paletteItemContext: PaletteItemContext
    ) : AnAction("Custom KafkaTemplate...", null, KAFKA_TEMPLATE_ICON) {

        private val project = paletteItemContext.project

        override fun actionPerformed(e: AnActionEvent) {
            // Cancelling the class selector ends the action with no changes; a class in the
            // default package gets "" as its base package.
            val injectionBodyClass = paletteItemContext.createPsiClassSelector().select() ?: return
            val scope = injectionBodyClass.resolveScope
            val basePackage = PsiUtil.getPackageName(injectionBodyClass) ?: ""

            // The model is prefilled from history before the dialog shows, and saved back to
            // history only after OK; showAndGet yields null on cancel, which stops the action.
            val configurationModel = KafkaSerializationWizardFactory.KafkaTemplateWizard.WithConfigurationStep(
                project,
                scope,
                basePackage
            )
                .tuneModel { model -> model.setValuesFromHistory(project) }
                .afterOk {
                    it.saveValuesToHistory(project)
                }
                .showAndGet() ?: return

            // The collector is filled inside the write command and read only after it returns, so
            // the notification lists every change made.
            val changesCollector = ProjectChangesCollector()
            // Grouping the edits in one command lets a single undo revert them all;
            // REQUEST_CONFIRMATION makes undo ask first.
            WriteCommandAction.writeCommandAction(project)
                .withName("Create KafkaTemplate Bean")
                .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
                .run {
                    InjectKafkaTemplateCommand().injectKafkaTemplate(
                        injectionBodyClass,
                        configurationModel,
                        changesCollector
                    )
                }
            changesCollector.createNotification(project).notify(project)
        }

    }

    companion object {

        /**
         * Shared by the palette item and both action types.
         */
        private val KAFKA_TEMPLATE_ICON: Icon = SpringIcons.Events.eventsIcon

    }
}
