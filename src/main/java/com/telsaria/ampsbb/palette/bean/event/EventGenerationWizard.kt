/*
 * A wizard dialog with a single class-choice step through which the user picks events to generate
 * handlers for. The step is preloaded with the events that the project's event search reports, and
 * callers read the chosen descriptors from selectedEvents once the dialog closes.
 */
package com.telsaria.ampsbb.palette.bean.event

import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.bean.SelectClassDescriptor
import com.telsaria.ampsbb.service.events.ApplicationEventsSearch
import com.telsaria.ampsbb.ui.codegeneration.CodeGenerationWizard
import com.intellij.openapi.project.Project

class EventGenerationWizard(project: Project, selectedGroup: String? = null)
    : CodeGenerationWizard(SpringBundle.message("generateHandler.title"), project) {
    private val eventService = ApplicationEventsSearch.getInstance(project)
    /**
     * The optional group is passed on to the step so that it can open on that group.
     */
    private val handlersStep = ChooseClassStep(project, this, selectedGroup)

    val selectedEvents: List<SelectClassDescriptor> get() = handlersStep.classDescriptors

    override fun getDimensionServiceKey(): String = "com.telsaria.ampsbb.ui.codegeneration.HandlerGenerationWizard"

    /**
     * The step must be filled and added before init() builds the dialog.
     */
    init {
        handlersStep.classDescriptors = eventService.availableEvents()
        addStep(handlersStep)
        init()
        helpButton.isVisible = false
    }
}
