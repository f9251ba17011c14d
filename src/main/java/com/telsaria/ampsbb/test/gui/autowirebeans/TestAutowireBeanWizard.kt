/*
 * A dialog hosting one TestAutowireBeanStep: callers supply candidates through setItems and read
 * selectedItems afterwards.
 */
package com.telsaria.ampsbb.test.gui.autowirebeans

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass

class TestAutowireBeanWizard(
    project: Project,
    testPsiClass: PsiClass? = null,
    selectedGroupName: String? = null
) : CodeGenerationWizard(SpringBundle.message("autowireHandler.title"), project) {

    /**
     * Created before init so that addStep can register it.
     */
    private val chooseClassStep = TestAutowireBeanStep(project, this, testPsiClass, selectedGroupName)

    init {
        addStep(chooseClassStep)
        // init runs only after the step is added; help and modifier controls are then hidden.
        init()
        helpButton.isVisible = false
        setModifierVisible(false)
    }

    fun setItems(items: List<SelectClassDescriptor>) {
        chooseClassStep.setBeanDescriptors(items)
    }

    /**
     * Reads the step's classDescriptors and keeps only Item instances.
     */
    val selectedItems: List<Item> get() = chooseClassStep.classDescriptors.filterIsInstance<Item>()


    /**
     * Key under which IntelliJ stores this dialog's size and position.
     */
    override fun getDimensionServiceKey(): String {
        return "com.telsaria.ampsbb.ui.codegeneration.TestAutowireBeanWizard"
    }

    override fun dispose() {
        // The step is disposed before the wizard itself.
        chooseClassStep.dispose()
        super.dispose()
    }
}
