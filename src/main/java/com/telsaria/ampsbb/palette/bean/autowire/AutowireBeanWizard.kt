/*
 * Shows the autowire bean chooser as a one-step wizard built on ChooseClassStep. Callers pass the
 * candidates through setItems, show the dialog, and read selectedItems afterwards; both go through
 * the step's classDescriptors.
 */
package com.telsaria.ampsbb.palette.bean.autowire

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.project.Project

/**
 * Chooses the beans to autowire from a tree of the module's beans grouped by category; the group
 * given is expanded first.
 */
class AutowireBeanWizard(project: Project, selectedGroupName: String? = null) :
    CodeGenerationWizard(SpringBundle.message("autowireHandler.title"), project) {

    private val chooseClassStep = ChooseClassStep(project, this, selectedGroupName)

    init {
        addStep(chooseClassStep)
        // Runs after addStep, so the single step is already registered when the wizard is
        // initialized.
        init()
        helpButton.isVisible = false
    }

    fun setItems(items: List<SelectClassDescriptor>) {
        chooseClassStep.classDescriptors = items
    }

    /**
     * The chosen descriptors that are palette items (bean items inject themselves when run).
     */
    val selectedItems: List<Item> get() = chooseClassStep.classDescriptors.filterIsInstance<Item>()

    /**
     * The key under which the platform remembers this dialog's size and position between openings.
     */
    override fun getDimensionServiceKey(): String = "com.telsaria.ampsbb.ui.codegeneration.AutowireBeanWizard"
}
