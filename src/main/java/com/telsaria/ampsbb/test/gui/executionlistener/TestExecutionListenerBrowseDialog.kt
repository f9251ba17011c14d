/*
 * A wizard dialog with a single step that lists test execution listener classes visible from the
 * given module and returns them as PsiClass objects. The nested step fills its class descriptors
 * once, at construction, from TestExecutionListenerManager. The dialog then reads those
 * descriptors back. Disposing the dialog releases the step before the wizard itself.
 */
package com.telsaria.ampsbb.test.gui.executionlistener

import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.TestExecutionListenerManager
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import java.awt.Dimension

class TestExecutionListenerBrowseDialog(private val module: Module) :
        CodeGenerationWizard(TestGenerationBundle.message("spring.test.context.model.context.executionlistener.category"),
                module.project) {

    private val chooseCandidateStep: ChooseClassStep = ChooseTestExecutionListenerPanel(module, this)

    init {
        // The step is registered before init() so that it exists when the dialog content is built.
        addStep(chooseCandidateStep)
        init()
        getHelpButton().isVisible = false
        setModifierVisible(false)
        contentPane.preferredSize = Dimension(800, 600)
    }

    override fun getDimensionServiceKey() = "com.telsaria.ampsbb.test.gui.executionlistener.TestExecutionListenerBrowseDialog"

    fun getSelectedConfigurations(): List<PsiClass> {
        // filterIsInstance drops descriptors of any other type, and mapNotNull drops entries whose
        // smart pointer no longer resolves to a class.
        return chooseCandidateStep.classDescriptors.filterIsInstance(TestExecutionListenerDescriptor::class.java).mapNotNull{ it.psiClass }
    }

    override fun dispose() {
        chooseCandidateStep.dispose()
        super.dispose()
    }

    class ChooseTestExecutionListenerPanel(private val module: Module, myWizard: CodeGenerationWizard) : ChooseClassStep(module.project, myWizard) {

        init {
            // Starts from an empty list, so the descriptors are never unset, even if the query in
            // load() throws.
            classDescriptors = emptyList()
            load()
        }

        private fun load() {
            // Passing true includes test sources in the searched scope, along with dependencies
            // and libraries.
            classDescriptors = project.service<TestExecutionListenerManager>()
                    .queryTestExecutionListeners(module.getModuleWithDependenciesAndLibrariesScope(true))
                    .map { TestExecutionListenerDescriptor(it) }
                    .toList()
        }
    }
}
