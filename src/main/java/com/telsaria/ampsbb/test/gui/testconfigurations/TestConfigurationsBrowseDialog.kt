/*
 * Presents a one-step wizard listing the configuration classes visible from a module, with a link
 * to create one when the list is empty. ChooseTextContextPanel queries BeanSearch over the
 * module's scope and wraps each class in a TestConfigurationDescriptor. It queries again after a
 * successful creation through TestConfigurationCreateDialog. selectedConfigurations reads the
 * step's descriptors back as PsiClass values.
 */
package com.telsaria.ampsbb.test.gui.testconfigurations

import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.ui.SimpleTextAttributes
import java.awt.Dimension

class TestConfigurationsBrowseDialog(
        module: Module,
        val testDirectory: PsiDirectory,
        val testPrefix: String? = null
) : CodeGenerationWizard(
        TestGenerationBundle.message("spring.test.context.model.context.configuration.category"),
        module.project
) {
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
     * resolves.
     */
    val selectedConfigurations: List<PsiClass>
        get() = chooseCandidateStep.classDescriptors
                .filterIsInstance<TestConfigurationDescriptor>()
                .mapNotNull { it.psiClass }

    /**
     * Key under which the platform remembers this dialog's size and position.
     */
    override fun getDimensionServiceKey(): String {
        return "spring.test.context.model.context.autoconfiguration"
    }

    class ChooseTextContextPanel(private val module: Module, val dialog: TestConfigurationsBrowseDialog) :
            ChooseClassStep(module.project, dialog)  {

        init {
            classDescriptors = emptyList()
            load()
        }

        private fun load() {
            // The true argument includes test sources in the scope, so configurations in the
            // module's test code are found as well as those in its dependencies and libraries.
            val scope = module.getModuleWithDependenciesAndLibrariesScope(true)

            classDescriptors = BeanSearch.getInstance(project)
                    .queryConfigurations(scope)
                    .map { TestConfigurationDescriptor(it) }
                    .toList()
        }

        override fun getTreeChooser(): MyClassTreeChooser {
            val treeChooser = super.getTreeChooser()

            // The link shows only while the tree is empty. Clicking it opens the create dialog in
            // the wizard's test directory, passing a null prefix as an empty string.
            treeChooser.tree.emptyText.appendText(TestGenerationBundle.message("spring.test.context.model.context.configuration.createNew"),
                    SimpleTextAttributes.LINK_ATTRIBUTES) {
                val testDirectory = dialog.testDirectory
                val testPrefix = dialog.testPrefix ?: ""
                val createDialog = TestConfigurationCreateDialog(project, testDirectory, testPrefix)
                val result = createDialog.showAndGetResult()
                // A null result from a cancel or no creation leaves the list as is, and otherwise
                // configurations are queried again.
                if (result != null) {
                    load()
                }
            }

            return treeChooser
        }
    }

    override fun dispose() {
        // The step is disposed before the wizard itself.
        chooseCandidateStep.dispose()
        super.dispose()
    }
}
