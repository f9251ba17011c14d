/*
 * Adds a "@KafkaListener" entry to a palette that inserts a Kafka listener method into a class the
 * user picks. On invocation it searches the project for listener container factory beans under a
 * progress dialog and keeps one bean per consumed value type. It then shows a popup with one
 * action per found type, a separator, and an action that creates a new container factory. Both
 * action kinds share one class selector. The type actions inject a listener that points at an
 * existing bean. The creation action first runs a wizard and declares a new factory in a
 * configuration class, then injects the listener and reports every touched file in a notification.
 */
package com.telsaria.ampsbb.kafka.consumer.palette

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampintellij.ui.toolwindow.palette.item.ItemBase
import com.telsaria.ampintellij.ui.toolwindow.palette.item.PaletteItemContext
import com.telsaria.ampjpb.util.getPackage
import com.telsaria.ampsbb.FileChange
import com.telsaria.ampsbb.ProjectChangesCollector
import com.telsaria.ampsbb.kafka.configuration.KafkaCodeEditUtils
import com.telsaria.ampsbb.kafka.consumer.ConsumerTemplatesFactory
import com.telsaria.ampsbb.kafka.consumer.DeclareKafkaListenerContainerFactoryCommand
import com.telsaria.ampsbb.kafka.consumer.withTunedValues
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardFactory
import com.telsaria.ampsbb.kafka.serialization.wizard.KafkaSerializationWizardModel
import com.telsaria.ampsbb.kafka.serialization.wizard.setValuesFromHistory
import com.telsaria.ampsbb.kafka.serialization.wizard.toConsumerTemplatesFactoryParams
import com.telsaria.ampsbb.kafka.util.KafkaListenerContainerFactoryBeanInfo
import com.telsaria.ampsbb.kafka.util.KafkaListenerUtils
import com.telsaria.ampsbb.kafka.util.PsiClassSelector
import com.telsaria.ampsbb.kafka.util.createActionGroupPopup
import com.telsaria.ampsbb.kafka.util.createPsiClassSelector
import com.telsaria.ampsbb.kafka.util.show
import com.telsaria.ampsbb.kafka.util.getOrCreateKafkaConfiguration
import com.telsaria.ampsbb.kafka.util.getSpringBootVersionOrThrow
import com.telsaria.ampsbb.ui.xcombo.map
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlin.sequences.Sequence
import kotlin.sequences.sequence

class KafkaListenerPaletteItem : ItemBase(
        "Kafka",
        AllIcons.Nodes.Method
) {

    override fun getCaption(): String
        = "@KafkaListener"

    override fun actionPerformed(paletteItemContext: PaletteItemContext) {
        // The search runs modally with the project's progress indicator, and the true flag lets
        // the user cancel it. Its result is a finished list wrapped as a sequence, so later
        // mapping does no PSI reads outside the lock.
        val consumerFactoryBeans = ProgressManager.getInstance().runProcessWithProgressSynchronously<Sequence<KafkaListenerContainerFactoryBeanInfo>, RuntimeException>(
                ThrowableComputable {
                    // PSI reads off the EDT need a read action; the sequence is collected here,
                    // so iteration happens inside this lock.
                    runReadAction {
                        // When several beans consume the same value type, only the first found is
                        // kept: two factories for one value type yield a single popup entry.
                        KafkaListenerUtils.findConsumerFactoryBeans(paletteItemContext.project, GlobalSearchScope.allScope(paletteItemContext.project))
                                .distinctBy { it.valType }
                                .toList()
                                .asSequence()
                    }
                },
                "Searching for Kafka Components",
                true,
                paletteItemContext.project
        )

        // One selector is created per palette invocation and passed to every action, so each
        // action asks the same palette context which class should receive the listener.
        val psiClassSelector = paletteItemContext.createPsiClassSelector()

        val predefinedListenerActions = consumerFactoryBeans.map { AddKafkaListenerAction(it, psiClassSelector) }
        // The popup keeps search order for the found types and always ends with the separator and
        // the creation action. An empty search therefore still offers "New Container...".
        val popupActions = sequence<AnAction> {
            yieldAll(predefinedListenerActions)
            yield(Separator())
            yield(CreateListenerContainerFactoryAction(paletteItemContext.project, psiClassSelector))
        }.toList()

        JBPopupFactory.getInstance()
                .createActionGroupPopup("Listen For Type", popupActions)
                .show(paletteItemContext)
    }

    private class AddKafkaListenerAction(private val listenerContainerFactoryBeanInfo: KafkaListenerContainerFactoryBeanInfo,
                                         private val psiClassSelector: PsiClassSelector): AnAction() {

        /**
         * The presentation is filled once, when the action is built, from the bean's value type.
         */
        init {
            // fill templatePresentation with values
            val valueType = listenerContainerFactoryBeanInfo.valType

            templatePresentation.apply {
                // When valClass() returns null, the safe call leaves the entry without an icon.
                icon = listenerContainerFactoryBeanInfo.valClass()?.getIcon(0)
                text = valueType.presentableText
                description = "Add KafkaListener method consuming ${valueType.presentableText} object."
            }
        }

        override fun actionPerformed(paletteActionContext: AnActionEvent) {
            // A null selection means no target class was chosen, so the action ends without edits.
            val psiClass = psiClassSelector.select() ?: return

            // The editing service is looked up for the chosen class, and the action throws
            // UnsupportedOperationException when none exists.
            val service = KafkaCodeEditUtils.getInstance(psiClass) ?: throw UnsupportedOperationException()
            val listenerFactoryName = listenerContainerFactoryBeanInfo.beanInfo.beanName
            val valQName = listenerContainerFactoryBeanInfo.valType.canonicalText

            // The listener names the factory by its bean name and consumes the value type's
            // canonical text.
            service.injectKafkaListener(psiClass, listenerFactoryName, valQName)
        }
    }

    private class CreateListenerContainerFactoryAction(private val project: Project,
                                                       private val psiClassSelector: PsiClassSelector) :
            AnAction("New Container...", "", AllIcons.General.GearPlain) {

        override fun actionPerformed(paletteActionContext: AnActionEvent) {
            val bodyClass = psiClassSelector.select() ?: return

            val bodyS = bodyClass.resolveScope
            // The package falls back to an empty name when getPackage returns null.
            val s = bodyClass.getPackage() ?: ""

            KafkaSerializationWizardFactory.KafkaListenerFactory.WithConfigurationStep(project, bodyS, s)
                    .tuneModel {
                        it.setValuesFromHistory(project)
                        it.valClass.set("")
                    }
                    .showAndGet()
                    ?.let {  wizModel ->
                        val changesCollector = ProjectChangesCollector()

                        // All edits run inside one write command named "Add Kafka Listener". These
                        // are the configuration class, the factory declaration and the listener
                        // method.
                        WriteCommandAction.writeCommandAction(project)
                                .withName("Add Kafka Listener")
                                .compute<Unit, RuntimeException> {
                                    // The factory must be declared first, because the injected
                                    // listener refers to it by the listener factory name taken
                                    // from these params.
                                    val methodsFactoryParams = declareListenerContainerFactory(wizModel, changesCollector)

                                    // Unlike the type actions, a missing service here raises
                                    // IllegalArgumentException naming the class's language.
                                    val languageService = LanguageServiceManager.getInstance(bodyClass.project).getService(bodyClass.language,
                                            KafkaCodeEditUtils::class.java) ?: throw IllegalArgumentException(
                                                    "Unsupported language '${bodyClass.language.displayName}'")
                                    languageService.injectKafkaListener(bodyClass, methodsFactoryParams.listenerFactoryName, methodsFactoryParams.valQName)

                                    // The body class is recorded as modified next to the
                                    // configuration change, so the notification lists both files.
                                    changesCollector.addModified(bodyClass)
                                    changesCollector.createNotification(project).notify(project)
                                }
                    }
        }

        /**
         * Declares the factory and returns the params that name it. A null collector skips change
         * tracking.
         */
        private fun declareListenerContainerFactory(wizModel: KafkaSerializationWizardModel.WithConfiguration,
                                                    projectChangesCollector: ProjectChangesCollector?): ConsumerTemplatesFactory.Params {
            // The wizard must end with a configuration selected, or this throws
            // IllegalStateException.
            val selectedConfiguration = wizModel.selectedConfiguration.get() ?: throw IllegalStateException("Configuration class must be selected")
            val configurationClass = selectedConfiguration.getOrCreateKafkaConfiguration()
            // The selection is mapped to a CREATED or MODIFIED change type for the configuration
            // class.
            projectChangesCollector?.addChange(configurationClass, selectedConfiguration.map(FileChange.Type.CREATED, FileChange.Type.MODIFIED))

            // The params use the configuration class's Spring Boot version and are then tuned
            // against that class. The declaration and the later listener injection both use these
            // tuned values.
            val methodsFactoryParams = wizModel.toConsumerTemplatesFactoryParams(configurationClass.getSpringBootVersionOrThrow()).withTunedValues(configurationClass)

            DeclareKafkaListenerContainerFactoryCommand().run(configurationClass, methodsFactoryParams)
            return methodsFactoryParams
        }
    }
}
