/*
 * Shows the simple test-creation dialog with one extra row, a combobox that chooses between a
 * WebMvc context provider and a SpringBootTest context provider for the given controllers. Both
 * the base constructor and this one call init(), so additionalSettings can build the panel more
 * than once. The combobox is created on the first call and reused on later ones. After the dialog
 * closes, resultTest() reads the selection and pairs the matching context model with the base
 * dialog's class info.
 */
package com.telsaria.ampsbb.test.gui.mockmvc

import com.telsaria.ampintellij.ui.getScaled
import com.telsaria.ampsbb.test.context.TestContextProvider
import com.telsaria.ampsbb.test.context.springboottest.SpringBootTestContextModel
import com.telsaria.ampsbb.test.context.webmvc.WebMvcContextModel
import com.telsaria.ampsbb.test.gui.simple.SimpleTestCreateDialog
import com.telsaria.ampsbb.test.gui.wizard.ui.TestContextComboboxWithBrowseButton
import com.telsaria.ampsbb.test.model.TestGenerationModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import java.awt.Dimension

class MockMvcDialog(
    project: Project, controllerClasses: List<PsiClass>, targetDirectory: PsiDirectory,
) : SimpleTestCreateDialog(project, controllerClasses, targetDirectory) {
    /**
     * Classes whose qualifiedName is null are dropped, so this list can be shorter than
     * controllerClasses.
     */
    private val controllersFqn = controllerClasses.mapNotNull { it.qualifiedName }
    private var webMvcContextProvider: TestContextProvider<WebMvcContextModel>? = null
    private var springBootContextProvider: TestContextProvider<SpringBootTestContextModel>? = null
    private lateinit var testContextCombobox: TestContextComboboxWithBrowseButton

    init {
        init()
        title = TestGenerationBundle.message("spring.test.context.model.generation.web.dialog.caption")
        contentPane.preferredSize = Dimension(600.getScaled(), -1)
    }

    override fun additionalSettings(panel: Panel) {
        // This guard makes repeated panel builds add the same combobox instead of creating new
        // providers each time.
        if (!::testContextCombobox.isInitialized) {
            webMvcContextProvider = TestContextProvider.provider(project, WebMvcContextModel::class.java)
            springBootContextProvider =
                TestContextProvider.provider(project, SpringBootTestContextModel::class.java)
            testContextCombobox =
                TestContextComboboxWithBrowseButton.create(project) {
                    listOfNotNull(webMvcContextProvider, springBootContextProvider)
                }.apply {
                    setButtonVisible(false)
                    setSelectedItem(webMvcContextProvider)
                }
        }
        panel.row(TestGenerationBundle.title("spring.test.wizard.steps.general.testContext")) {
            cell(testContextCombobox).align(AlignX.FILL)
        }
    }

    fun resultTest(): TestGenerationModel = with(testContextCombobox) {
        // This throws if nothing is selected. Only a selection equal to webMvcContextProvider
        // yields a WebMvc model; any other item gives a SpringBootTest model for the same
        // controllers.
        when (val contextProvider = getSelectedItem()!!) {
            webMvcContextProvider -> WebMvcContextModel(controllersFqn)

            else -> SpringBootTestContextModel(testedClassesFqn = controllersFqn)

        }
    }.let { model -> TestGenerationModel(result(), model) }
}
