/*
 * Offers a completion item that creates and injects a KafkaTemplate when no existing bean can send
 * the value. completeBeanType shows a serialization wizard seeded from saved history and from the
 * template's value type. On OK the chosen key class is saved back to history. The injection then
 * runs inside an undoable write command. A cancelled wizard yields null, so nothing is injected.
 */
package com.telsaria.ampsbb.kafka

import com.telsaria.ampjpb.completion.ExpressionCompletionProvider
import com.telsaria.amplicode.analytics.CompletionId
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.registerCodeCompletion
import com.telsaria.ampsbb.kafka.producer.InjectKafkaTemplateCommand
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardFactory
import com.telsaria.ampsbb.kafka.serialization.wizard.setValuesFromHistory
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.PsiUtil

class CreateKafkaLookupElement(
    private val project: Project,

    private val injectionBodyClass: PsiClass,
    private val kafkaTemplateType: PsiClassType, repositoryMethod: PsiMethod,
    wrapType: ExpressionCompletionProvider.WrapType?
) : KafkaLookupElement(kafkaTemplateType, repositoryMethod, wrapType) {

    /**
     * completeBeanType opens a dialog and starts its own write command, so it reports false here.
     */
    override val isCompleteBeanInWriteThread: Boolean = false

    override fun handleInsert(context: InsertionContext) {
        // The analytics event is recorded before the parent's insert logic runs.
        Event.registerCodeCompletion(CompletionId("spring_kafka_send"), context)
        super.handleInsert(context)
    }

    override fun completeBeanType(): PsiClassType? {
        // Run history wizard
        val wizard = KafkaSerializationWizardFactory.KafkaTemplateWizard.WithConfigurationStep(
            project,
            injectionBodyClass.resolveScope,
            PsiUtil.getPackageName(injectionBodyClass) ?: ""
        )
            .tuneModel {
                // History values are applied first, so the value class set next overrides any
                // saved one.
                it.setValuesFromHistory(project)

                // Index 1 is the second type argument; for the KafkaTemplate<String, Order> built
                // by the contributor it is Order.
                it.valClass.set(kafkaTemplateType.parameters[1].canonicalText) // update wizard model
            }
            .afterOk {
                // Only the key class goes back to history, not the value class or other wizard
                // values.
                val recentlyWizardKeyClass = it.keyClass.get()
                KafkaHistoryService.getInstance(project).state.kafkaTemplateHistory.apply {
                    // save last changed is wizard key class to history
                    keyClass = recentlyWizardKeyClass
                }
            }
        // A cancelled wizard returns null and injects nothing.
        val kafkaSerializationWizardModel =
            wizard.showAndGet() ?: return null

        // inject with kafka serialized objects for current wizard model
        return WriteCommandAction.writeCommandAction(project)
            .withName("Inject KafkaTemplate")
            .withUndoConfirmationPolicy(UndoConfirmationPolicy.REQUEST_CONFIRMATION)
            .compute<PsiClassType?, Throwable> {
                // The returned type becomes the completion's bean type, and undoing the command
                // asks for confirmation.
                InjectKafkaTemplateCommand().injectKafkaTemplate(injectionBodyClass, kafkaSerializationWizardModel)
            }
    }
}
