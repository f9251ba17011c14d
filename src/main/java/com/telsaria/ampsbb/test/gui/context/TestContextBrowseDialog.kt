/*
 * Wizard dialog with a single step that lists one entry per registered test context provider. The
 * selectedContext property maps the step's descriptors back to a provider. The step is created and
 * added in init, shown at a fixed preferred size, and disposed together with the dialog.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.project.Project
import java.awt.Dimension

class TestContextBrowseDialog(project: Project) : CodeGenerationWizard(TestGenerationBundle.message("spring.test.context.browse.title"), project) {
    private val chooseCandidateStep: ChooseClassStep

    /**
     * Returns the provider of the first TestContextWrapper in the step's current classDescriptors,
     * or null if there is none.
     */
    val selectedContext: TestContextProvider<*>?
        get() {
            return chooseCandidateStep.classDescriptors
                    .filterIsInstance<TestContextWrapper>()
                    .firstOrNull()
                    ?.testContextProvider
        }

    /**
     * Key under which the dialog's size is stored by the dimension service.
     */
    override fun getDimensionServiceKey(): String {
        return "spring.test.context.browse"
    }

    init {
        chooseCandidateStep = ChooseTextContextPanel(project, this)
        // The step is added before init() so that the wizard already has it when the dialog UI is
        // built.
        addStep(chooseCandidateStep)
        init()
        helpButton.isVisible = false

        setModifierVisible(false)

        contentPane.preferredSize = Dimension(800, 600)
    }

    /**
     * The step is disposed before the dialog's own disposal.
     */
    override fun dispose() {
        chooseCandidateStep.dispose()
        super.dispose()
    }

    class ChooseTextContextPanel(project: Project, myWizard: CodeGenerationWizard) : ChooseClassStep(project, myWizard) {
        init {
            // The descriptors start as an empty list, which load() then replaces.
            classDescriptors = listOf()
            load()
        }

        private fun load(): Unit {
            // Each provider becomes one wrapper. A provider with no annotation FQN, or whose class
            // lookup yields null, is wrapped with a null class.
            classDescriptors = TestContextProvider.providers(project)
                    .map {
                        TestContextWrapper(it.contextAnnotationFqn?.let {
                            findLibraryClass(project, it)
                        }, it)
                    }
        }
    }
}
