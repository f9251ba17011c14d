/*
 * Runs a dialog that edits a CloudConfigServerModel, starting with the general page and a final
 * page. Leaving the general page rebuilds one ConfigurationStep for each selected provider and
 * inserts them between those two pages. Each provider page reuses the provider's model from
 * model.configModels or adds an enabled default one. Next is rewired so a page must validate
 * first, and each page's content sits under a breadcrumb label.
 */
package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

class CloudServerStarterWizard(
    val context: CloudConfigContext,
    val model: CloudConfigServerModel
): AbstractWizard<CloudConfigServerStep>(
    SpringCloudBundle.message("spring.cloud.config.server.configuration"),
    context.propertySource!!.project) {

    /**
     * Provider pages currently inserted, tracked so they can be removed from mySteps when the
     * general page is left again.
     */
    private val configSteps: MutableList<ConfigurationStep<*>> = mutableListOf()
    private val generalStep = GeneralStep(context, model)

    init {
        // Pages are added before init() so they exist when it runs.
        createInitSteps()
        init()
    }

    private val steps: List<CloudConfigServerStep>
        get() = mySteps

    override fun getHelpID(): String = steps[currentStep].getHelpID()

    private fun createInitSteps() {
        addStep(generalStep)
        addStep(FinalConfigServerStep(context, model))
    }

    override fun init() {
        super.init()
        contentPane.minimumSize = Dimension(700, 600)
        contentPane.preferredSize = Dimension(700, 600)
        // Replace the default "Next" handling so the step is validated first
        nextButton.actionListeners.forEach { nextButton.removeActionListener(it) }
        nextButton.addActionListener {
            // Any problem keeps the wizard on the current page.
            if (doValidateAll().isEmpty()) {
                proceedToNextStep()
            } else {
                validate()
            }
        }
    }

    override fun proceedToNextStep() {
        val stepItem = mySteps[currentStep] as CloudConfigServerStep

        // Leaving page 0 drops the old provider pages and inserts fresh ones at index 1, so
        // narrowing the selection from two providers to one leaves one provider page before the
        // final page.
        if (currentStep == 0) {
            configSteps.forEach { mySteps.remove(it) }
            configSteps.clear()
            generalStep.selectedConfigProviders.forEach {
                configSteps.add(createConfigStep(it))
            }
            mySteps.addAll(1, configSteps)
        } else if (stepItem is ConfigurationStep<*> && stepItem.validateAll().isNotEmpty()) {
            return
        }

        super.proceedToNextStep()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T: CloudConfigServerModel.ConfigModel> createConfigStep(configProvider: CloudConfigProvider<T>): ConfigurationStep<T> {
        // Matches by exact runtime class, and a newly created default is stored in the shared
        // model so later rebuilds reuse it.
        val configModel = model.configModels.firstOrNull { it::class.java == configProvider.modelClass }
            ?: configProvider.createDefaultModel(context).apply { isEnabled = true }.also { model.configModels.add(it) }
        return ConfigurationStep(context, configProvider, configModel as T)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // The current page adds its own checks here on top of the base validation.
        val stepValidations = (currentStepObject as? CloudConfigServerStep)?.validateAll() ?: emptyList()
        return stepValidations + super.doValidateAll()
    }

    private fun breadCrumbs(): DialogPanel = panel {
        val breadCrumbs = mutableListOf(generalStep.caption)
        // Only the latest provider page up to the current one is shown, so on the second of two
        // provider pages the label reads the general caption, then that page's caption.
        val selectedSteps = steps.subList(0, currentStep + 1)

        selectedSteps.filterIsInstance<ConfigurationStep<*>>().lastOrNull()?.let {
            breadCrumbs.add(it.caption)
        }

        if (selectedSteps.lastOrNull() is FinalConfigServerStep) {
            breadCrumbs.add(selectedSteps.last().caption)
        }

        row {
            label(breadCrumbs.joinToString(" > ")).bold()
        }
    }

    /**
     * The breadcrumb is built from currentStep at the moment each component is added.
     */
    override fun addStepComponent(component: Component): String {
        val resultComponent = panel {
            row {
                cell(breadCrumbs())
                    .align(AlignX.FILL)
            }
            row {
                cell(component as JComponent)
                    .align(AlignX.FILL)
            }
        }

        return super.addStepComponent(resultComponent)
    }
}
