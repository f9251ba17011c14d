/*
 * A wizard dialog with one step that lists delegate candidates from the given loader, whose
 * Boolean argument says whether library classes are included. Once the dialog is closed,
 * selectedCandidates reads the user's choice back from that step.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampsbb.delegate.model.DelegateElement
import com.telsaria.ampsbb.palette.bean.event.ChooseClassStep
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.project.Project

import java.awt.Dimension

class BrowseCandidatesWizard(
    project: Project,
    caption: String,
    val showInLibraries: Boolean = false,
    loader: (Boolean) -> List<DelegateElement>
) : CodeGenerationWizard(caption, project) {
    /**
     * Built during construction, so loading of candidates starts as soon as the wizard exists.
     */
    private val chooseCandidateStep: ChooseClassStep = ChooseDelegateStep(project, this, loader)

    init {
        // The step is added before init() so the wizard builds its content with it.
        addStep(chooseCandidateStep)
        init()
        this.helpButton.isVisible = false
        this.setModifierVisible(false)
        this.contentPane.preferredSize = Dimension(800, 600)
    }

    /**
     * Key under which the dialog's size and position are remembered.
     */
    protected override fun getDimensionServiceKey(): String {
        return "com.telsaria.ampsbb.ui.delegate.browse"
    }
    /**
     * filterIsInstance drops any chosen descriptor that is not a DelegateElement.
     */
    val selectedCandidates: List<DelegateElement>
        get() = chooseCandidateStep.classDescriptors.filterIsInstance<DelegateElement>()

    override fun dispose() {
        chooseCandidateStep.dispose()
        super.dispose()
    }

}
