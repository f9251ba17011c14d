/*
 * Shows a one-step wizard dialog that lists the auto-configuration classes visible to a module and
 * returns the chosen classes. The nested step starts with an empty list. It then launches a
 * coroutine that queries AutoConfigurationManager and fills the list on the UI thread. Disposing
 * the dialog disposes the step, which cancels that coroutine.
 */
package com.telsaria.ampsbb.test.gui.autoconfigurations

import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.test.gui.testconfigurations.TestConfigurationDescriptor
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.test.service.AutoConfigurationManager
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClass
import java.awt.Dimension
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AutoConfigurationsBrowseDialog(
    private val module: Module
) : CodeGenerationWizard(TestGenerationBundle.message("spring.test.context.model.context.autoconfiguration.category"), module.project) {

    private val chooseCandidateStep: ChooseClassStep = ChooseTextContextPanel(module, this)

    init {
        addStep(chooseCandidateStep)
        init()
        helpButton.isVisible = false
        setModifierVisible(false)
        contentPane.preferredSize = Dimension(800, 600)
    }

    /**
     * Keeps only TestConfigurationDescriptor entries and drops those whose class no longer
     * resolves, so the result can be shorter than the step's list.
     */
    fun getSelectedConfigurations(): List<PsiClass> =
        chooseCandidateStep.classDescriptors
            .filterIsInstance<TestConfigurationDescriptor>()
            .mapNotNull { it.psiClass }

    override fun getDimensionServiceKey(): String =
        "spring.test.context.model.context.autoconfiguration"

    /**
     * The step is disposed before the wizard's own teardown, so a query that is still running is
     * cancelled.
     */
    override fun dispose() {
        chooseCandidateStep.dispose()

        super.dispose()
    }

    class ChooseTextContextPanel(
        private val module: Module,
        myWizard: CodeGenerationWizard
    ) : ChooseClassStep(module.project, myWizard) {

        private val scope = CoroutineScope(SupervisorJob())

        init {
            // Cancelling the scope when this step is disposed stops a pending query after the
            // dialog closes.
            Disposer.register(this, Disposable {
                scope.cancel()
            })

            classDescriptors = emptyList()

            load()
        }

        /**
         * With ModalityState.any(), the coroutine can resume on the EDT while this modal dialog is
         * open.
         */
        private fun getUiDispatcher(): CoroutineContext = Dispatchers.EDT + ModalityState.any().asContextElement()

        private fun load() {
            scope.launch(getUiDispatcher()) {
                myTree.setPaintBusy(true)
                // The finally block clears the busy indicator even when the query fails or is
                // cancelled.
                try {
                    // The query runs under a read action, over the module plus its dependencies
                    // and libraries, test sources included.
                    val descriptors = readAction {
                        project.service<AutoConfigurationManager>()
                            .queryAutoConfigurations(module.getModuleWithDependenciesAndLibrariesScope(true))
                            .map { TestConfigurationDescriptor(it) }
                            .toList()
                    }

                    classDescriptors = descriptors
                } finally {
                    myTree.setPaintBusy(false)
                }
            }
        }
    }
}
