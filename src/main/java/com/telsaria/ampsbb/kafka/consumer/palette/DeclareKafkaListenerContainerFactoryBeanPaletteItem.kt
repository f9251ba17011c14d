/*
 * Palette entry under "Kafka" that adds a KafkaListenerContainerFactory bean to a Spring
 * configuration class the user selects. It opens a serialization wizard preset to String key and
 * value classes. Once the dialog is confirmed, the wizard model becomes factory parameters for the
 * class's Spring Boot version. Generation then runs in one named write command, and the first
 * element produced is opened in the editor.
 */
package com.telsaria.ampsbb.kafka.consumer.palette

import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.bean.navigation.navigate
import com.telsaria.ampsbb.kafka.consumer.DeclareKafkaListenerContainerFactoryCommand
import com.telsaria.ampsbb.kafka.consumer.withTunedValues
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardFactory
import com.telsaria.ampsbb.kafka.serialization.wizard.toConsumerTemplatesFactoryParams
import com.telsaria.ampsbb.kafka.util.getSpringBootVersionOrThrow
import com.telsaria.ampsbb.kafka.util.selectSpringConfigurationClass
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiElement

class DeclareKafkaListenerContainerFactoryBeanPaletteItem: ItemBase("Kafka", SpringIcons.BeanClasses.beanIcon) {

    override fun getCaption() = "KafkaListenerContainerFactory"

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        val project = paletteItemContext.project

        // With no class chosen the action stops before any dialog or edit.
        val targetClass = paletteItemContext.selectSpringConfigurationClass() ?: return

        val scope = targetClass.resolveScope

        // A null package is passed as an empty name, and a null result from showAndGet ends the
        // action with nothing written.
        val model =
            KafkaSerializationWizardFactory.KafkaListenerFactory.WithoutConfigurationStep(project, scope, targetClass.getPackage() ?: "")
                .tuneModel {
                    it.keyClass.set("java.lang.String")
                    it.valClass.set("java.lang.String")
                }.showAndGet() ?: return

        // Kept as a lambda so building the parameters and running the command both happen inside
        // the write command below.
        val executeKafkaListenerFactoryBeanCommand = {
            val command = DeclareKafkaListenerContainerFactoryCommand()
            val containerFactoryInfo = model.toConsumerTemplatesFactoryParams(targetClass.getSpringBootVersionOrThrow())

            command.run(
                targetClass,
                containerFactoryInfo.withTunedValues(targetClass)
            )
        }

        // IntelliJ requires PSI changes to run in a write command. The name labels this change as
        // one undoable step.
        WriteCommandAction.writeCommandAction(project, paletteItemContext.psiFile).withName("Declare Kafka Listener")
            .compute<List<PsiElement>, RuntimeException> {
                executeKafkaListenerFactoryBeanCommand.invoke()
            }.firstOrNull()?.also { element ->
                element.navigationElement?.navigate(true)
            }
    }
}
