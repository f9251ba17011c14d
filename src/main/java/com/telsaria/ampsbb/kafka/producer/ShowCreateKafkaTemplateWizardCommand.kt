/*
 * Opens the KafkaTemplate wizard for a configuration class, prefilled from saved history, and on
 * confirmation saves the entered values and declares a KafkaTemplate bean in that class. If the
 * dialog is dismissed, showAndGet gives null and the elvis return exits, so neither history nor
 * code changes.
 */
package com.telsaria.ampsbb.kafka.producer

import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardFactory
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardModel
import com.telsaria.ampsbb.kafka.serialization.wizard.saveValuesToHistory
import com.telsaria.ampsbb.kafka.serialization.wizard.setValuesFromHistory
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiUtil
import com.intellij.util.concurrency.annotations.RequiresEdt

class ShowCreateKafkaTemplateWizardCommand {
    @RequiresEdt
    fun run(configurationClass: PsiClass) {
        val project = configurationClass.project
        val resolveScope = configurationClass.resolveScope
        // A class with no package name yields an empty string, so the wizard always receives a
        // non-null package.
        val packageName = PsiUtil.getPackageName(configurationClass) ?: ""

        val wizardModel: KafkaSerializationWizardModel = KafkaSerializationWizardFactory.KafkaTemplateWizard.WithoutConfigurationStep(
            project,
            resolveScope,
            packageName
        ).tuneModel { it.setValuesFromHistory(project) }.showAndGet() ?: return

        // History is stored before the write command runs, so the entered values persist even if
        // bean declaration throws.
        wizardModel.saveValuesToHistory(project)

        // PSI edits must run inside a write command; this groups them as one named undo step that
        // asks for confirmation before undoing.
        WriteCommandAction.writeCommandAction(project)
            .withName("Create KafkaTemplate Bean")
            .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
            .run<RuntimeException> {
                DeclareKafkaTemplateBeanCommand().run(configurationClass, wizardModel)
            }
    }
}
