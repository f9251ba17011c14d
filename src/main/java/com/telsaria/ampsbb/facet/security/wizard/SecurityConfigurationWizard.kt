/*
 * Drives a multi-step dialog that builds a Spring security configuration model and lets an
 * optional extension change its steps and rule editors. Construction builds the shared model
 * lazily, adds the steps, then calls init, which replaces the Next button's handling so the
 * current step must validate before advancing. Leaving the first step passes the chosen
 * authentication type to the extension to reset the authorize-rules editors, and clears
 * custom-type settings. Each step page sits under a bread-crumb trail of step captions.
 */
package com.telsaria.ampsbb.facet.security.wizard

import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthenticationType
import com.telsaria.ampsbb.facet.security.wizard.steps.AuthorizeRulesStep
import com.telsaria.ampsbb.facet.security.wizard.steps.EmptyAuthenticationStep
import com.telsaria.ampsbb.facet.security.wizard.steps.GeneralSettingsStep
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.security.CsrfModel
import com.telsaria.ampsbb.security.anonymous.AnonymousModel
import com.telsaria.ampsbb.security.header.HeaderConfigurationModel
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.components.service
import com.intellij.openapi.extensions.AreaInstance
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

open class SecurityConfigurationWizard(
        protected val context: SecurityConfigurationContext,
        initModel: ((SpringSecurityConfigurationModel) -> Unit)? = null
) : AbstractWizard<SecurityWizardStep>(
        SpringBundle.message("spring.security-configuration.wizard.title"), context.project
) {
    val project: Project = context.project

    val module: Module = context.module

    val securityService = project.service<SecurityService>()

    /**
     * Built on first access, which is createInitSteps during construction; the optional callback
     * can adjust the defaults before any step reads them.
     */
    val model by lazy {
        val model = buildInitialModel()
        initModel?.invoke(model)
        model
    }

    /**
     * Only the first registered extension is used; when there is none, every extension hook below
     * is skipped.
     */
    private val securityConfigurationExtension =
            SecurityConfigurationExtension.EP_NAME.getExtensions(context.project as AreaInstance?)
                    .firstOrNull()

    val nextBtn = getNextButton()

    /**
     * Must stay after the fields above, because building the model reads the extension field.
     */
    init {
        createInitSteps()

        init()
    }

    protected open fun buildInitialModel(): SpringSecurityConfigurationModel {
        val securityConfigurationModel = SpringSecurityConfigurationModel(context).also { model ->
            model.securityModels = listOf(
                    HeaderConfigurationModel(),
                    CsrfModel(),
                    AnonymousModel()
            )
        }

        // Each default section model is passed through the extension in list order.
        securityConfigurationExtension?.let { extension ->
            securityConfigurationModel.securityModels.forEach { securityModel ->
                extension.initSecurityConfiguration(securityModel)
            }
        }

        return securityConfigurationModel
    }

    override fun getHelpID(): String = steps[currentStep].helpID

    final override fun init() {
        super.init()

        contentPane.minimumSize = Dimension(900, 750)
        contentPane.preferredSize = Dimension(900, 750)

        // Replace the default listeners so the current step is validated before proceeding
        nextButton.actionListeners.forEach { nextButton.removeActionListener(it) }
        nextButton.addActionListener {
            // Advances only when neither the step nor the dialog reports an error.
            if (doValidateAll().isEmpty()) {
                proceedToNextStep()

            } else {
                validate()
            }
        }
    }

    override fun proceedToNextStep() {
        securityConfigurationExtension?.let { extension ->
            if (currentStep == 0) {
                // This return leaves proceedToNextStep entirely, so with an extension present and
                // no authentication type chosen, the wizard stays on the first step.
                val authenticationType = model.configurationContext.authenticationType ?: return

                // Subclasses may register no AuthorizeRulesStep; then there is nothing to reinitialise.
                val authorizeRulesStep = steps.filterIsInstance<AuthorizeRulesStep>().firstOrNull()

                val configurables = extension.createAuthConfigurablesFor(authenticationType)
                // A null result leaves the authorize-rules editors as they were.
                if (configurables != null) {
                    authorizeRulesStep?.reinitConfigurable(configurables)
                }
            }
        }

        // Runs before super.proceedToNextStep, while currentStep still points at the step being
        // left.
        cleanupCustomModel()

        super.proceedToNextStep()
    }

    private fun cleanupCustomModel() {
        if (currentStep == 0) {
            val authStep = currentStepObject as? GeneralSettingsStep ?: return
            val authenticationType = model.configurationContext.authenticationType

            if (authenticationType == AuthenticationType.CUSTOM) {
                authStep.cleanupModel()
            }
        }
    }

    /**
     * With no preset authentication type the steps are general settings, empty authentication and
     * authorize rules; with a preset type only authorize rules is added, and the general settings
     * step is committed without being shown.
     */
    protected open fun createInitSteps() {
        if (model.configurationContext.authenticationType == null) {
            addStep(GeneralSettingsStep(this))
            addStep(EmptyAuthenticationStep(this))
        } else {
            GeneralSettingsStep(this)._commit(true)
        }

        addStep(AuthorizeRulesStep(this))
    }

    override fun addStep(step: SecurityWizardStep, index: Int) {
        // The extension may swap in a replacement step; that replacement is the one shown and
        // disposed.
        val customizedStep = securityConfigurationExtension?.customizeToAddStep(step) ?: step

        super.addStep(customizedStep, index)

        // Ties the step's lifetime to the dialog's disposable.
        Disposer.register(disposable, customizedStep)
    }

    val steps: ArrayList<SecurityWizardStep>
        get() = mySteps

    override fun doValidateAll(): List<ValidationInfo> {
        // Step errors come first, followed by those of the base dialog.
        val stepValidations = (currentStepObject as? SecurityWizardStep)?.validateAll() ?: emptyList()
        return stepValidations + super.doValidateAll()
    }

    //<editor-fold desc="Bread crumbs">
    protected open fun breadCrumbs(): DialogPanel {
        return panel {
            // For example, on index 1 of three steps this joins the first two captions as "A > B".
            val breadCrumbs = steps.subList(0, currentStep + 1).joinToString(" > ") { it.caption }
            row { label(breadCrumbs).bold() }
        }
    }

    /**
     * The crumb panel is built here, so it shows the captions up to currentStep at the moment the
     * page is added.
     */
    override fun addStepComponent(component: Component): String {
        val resultComponent = panel {
            row {
                cell(breadCrumbs()).align(AlignX.FILL)
            }
            row {
                cell(component as JComponent).align(AlignX.FILL)
            }
        }
        return super.addStepComponent(resultComponent)
    }
    //</editor-fold>
}
