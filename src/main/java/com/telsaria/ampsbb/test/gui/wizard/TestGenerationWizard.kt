/*
 * Runs a two-step dialog that gathers settings for a new test class into a shared
 * TestGenerationModel. The model is built lazily when the steps are created during construction,
 * and the optional initModel callback can preset it before any step reads it. Each step gets its
 * content set up just before the wizard moves to it, and Next advances only when validation
 * passes. Every step page is wrapped with a breadcrumb row on top and, when the module has a build
 * system, a list of the dependencies the project still lacks.
 */
package com.telsaria.ampsbb.test.gui.wizard

import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.telsaria.ampsbb.model.dependency.CandidateDependency
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.gui.wizard.steps.GeneralSettingsStep
import com.telsaria.ampsbb.test.gui.wizard.steps.TestEnvironmentStep
import com.telsaria.ampsbb.test.gui.wizard.steps.TestGenerationStep
import com.telsaria.ampsbb.test.help.SpringTestHelpConstants
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.icons.AllIcons
import com.intellij.ide.wizard.AbstractWizard
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel
import java.awt.Component
import java.awt.Dimension
import javax.swing.JComponent

class TestGenerationWizard(
    val context: TestGenerationContext,
    initModel: ((TestGenerationModel) -> Unit)? = null,
    private val filter: ((List<TestContextProvider<*>>) -> List<TestContextProvider<*>>)? = null
) : AbstractWizard<TestGenerationStep>(
    TestGenerationBundle.message("spring.test.wizard.title"), context.module.project) {

    /**
     * The lazy delegate is created before the init block below runs, because property initializers
     * run in declaration order; that order must be kept, since createInitSteps reads model during
     * construction.
     */
    val model by lazy {
        buildInitialModel().also { initModel?.invoke(it) }
    }

    init {
        createInitSteps()
        init()
    }

    protected fun buildInitialModel(): TestGenerationModel {
        return TestGenerationModel(NewClassInfo("SpringTest", context.directory))
    }

    override fun init() {
        super.init()

        contentPane.preferredSize = Dimension(600, -1)

        // Removes the default Next handlers so that the step cannot advance while validation
        // reports problems.
        nextButton.actionListeners.forEach(nextButton::removeActionListener)
        nextButton.addActionListener {
            if (doValidateAll().isEmpty()) {
                proceedToNextStep()
            } else {
                validate()
            }
        }
    }

    override fun proceedToNextStep() {
        if (!isLastStep) {
            // Prepares the next step before the base class switches to it, so that it can use
            // model values set by the steps already done.
            mySteps[currentStep + 1]._init()
        }

        super.proceedToNextStep()
    }

    override fun doValidateAll(): List<ValidationInfo> {
        // The current step's problems come first, followed by those of the base dialog.
        val stepValidations = (currentStepObject as? TestGenerationStep)?.validateAll() ?: emptyList()
        return stepValidations + super.doValidateAll()
    }

    private fun createInitSteps() {
        val classInfo = model.classInfo
        // GeneralSettingsStep is added only when the class is still a NewClassInfo.
        if (classInfo is NewClassInfo) {
            addStep(GeneralSettingsStep(context, classInfo, model, filter))
        }

        addStep(TestEnvironmentStep(context, model))
    }

    override fun addStep(step: TestGenerationStep, index: Int) {
        super.addStep(step, index)
        // Ties each step's lifetime to the dialog, so steps are disposed together with it.
        Disposer.register(disposable, step)
    }

    private fun breadCrumbs(): DialogPanel {
        return panel {
            row {
                // Joins the captions of steps 0 through currentStep; with currentStep 1 and
                // captions "A" and "B", the label reads "A > B".
                label(mySteps.subList(0, currentStep + 1).joinToString(" > ", transform = TestGenerationStep::getCaption)).bold()
            }
        }
    }

    override fun addStepComponent(component: Component): String {
        val resultComponent = panel {
            row {
                cell(breadCrumbs()).align(AlignX.FILL)
            }
            row {
                cell(component as JComponent).align(AlignX.FILL)
            }
            // The list is computed when the page is built, so it reflects the model's components
            // at that moment.
            newLibrariesRow(this)
        }
        return super.addStepComponent(resultComponent)
    }

    private fun newLibrariesRow(panel: Panel) {
        val newDependencies = if (BuildSystemModuleUtils.hasBuildSystem(context.module)) {
            collectNewDependencies()
        } else {
            emptyList()
        }

        if (newDependencies.isNotEmpty()) {
            panel.titledSeparator("Following dependencies will be added to the project:")

            for (dependency in newDependencies) {
                panel.row {
                    icon(AllIcons.ObjectBrowser.ShowLibraryContents)
                    // The version part is omitted when it is null, giving "group:artifact" rather
                    // than "group:artifact:version".
                    label(StringBuilder().apply {
                        append(dependency.groupId).append(":")
                        append(dependency.artifactId)
                        if (dependency.version != null) {
                            append(":")
                            append(dependency.version)
                        }
                    }.toString())
                }
            }
        }
    }

    private fun collectNewDependencies(): List<CandidateDependency> {
        // A linked set puts the test starter first, keeps insertion order and drops duplicates
        // that several components report.
        val dependencies = linkedSetOf(TestCandidateDependencies.springTestStarter)
        dependencies.addAll(model.components.flatMap { it.dependencies() })

        // Without a build-system module nothing is listed.
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(context.module) ?: return emptyList()
        return dependencies.filter { !buildSystemModule.hasResolvedDependency(it) }
    }

    override fun getHelpID(): String {
        // Uses the current step's help ID, or the general test help ID when the step has none.
        return (currentStepObject as TestGenerationStep).getHelpId() ?: SpringTestHelpConstants.test
    }
}
