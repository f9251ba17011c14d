/*
 * A one-step code generation wizard that lets the user pick from the lifecycle classes
 * BeanLifecycleService offers for a module. The constructor fills the step, registers it and
 * initializes the dialog, and callers read selectedItems once the dialog has closed.
 */
package com.telsaria.ampsbb.palette.bean.lifecycle

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.service.BeanLifecycleService
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class LifecycleGenerationWizard(
        project: Project,
        groupName: String? = null,
        module: Module
) : CodeGenerationWizard(
        SpringBundle.message("add.spring.palette.lifecycle"),
        project
) {

    private val chooseClassStep: ChooseClassStep
    private val lifecycleService = BeanLifecycleService.getInstance(project)

    /**
     * Returns whatever list the step holds as classDescriptors at the time of the call.
     */
    val selectedItems: List<SelectClassDescriptor>
        get() = chooseClassStep.classDescriptors

    init {
        // fill the step with the available lifecycle classes and add it to the wizard
        chooseClassStep = ChooseClassStep(project, this, groupName)
        chooseClassStep.classDescriptors = lifecycleService.availableLifecycleClasses(module)
        addStep(chooseClassStep)
        // init() comes after addStep so the dialog is built with the step already registered.
        // Hiding the help button and the modifier only follows it.
        init()
        helpButton.isVisible = false
        setModifierVisible(false)
    }

    /**
     * This is the key under which the platform stores this dialog's size and position.
     */
    override fun getDimensionServiceKey() = "com.telsaria.ampsbb.ui.codegeneration.LifecycleGenerationWizard"

    override fun dispose() {
        // The step is disposed before the wizard itself.
        chooseClassStep.dispose()
        super.dispose()
    }

}
