/*
 * Edits the service's profiles list as one comma-separated text field. The PSI list is joined for
 * display, and edited text is split back into a list that ComposeServiceWriter writes to the
 * profiles field.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item

import com.telsaria.ampintellij.docker.compose.inspector.ComposeServiceInspectorModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter

class ComposeServiceProfilesItem(
    model: ComposeServiceInspectorModel
) : StringComposePTableItem<ComposeServiceInspectorModel>(model.project, model) {

    override fun getName() = "Profiles"
    override fun getTooltipText(): String {
        return "Defines a list of named profiles for the service to be enabled under. \n" +
                "If unassigned, the service is always started but if assigned, " +
                "it is only started if the profile is activated"
    }

    override fun doGetValue(): String {
        return model.psi.profiles.joinToString(", ")
    }

    override fun setValue_(value: String) {
        // Entries are trimmed and blank ones dropped, so " dev, ,test " becomes [dev, test] and an
        // empty string gives an empty list.
        val profilesList = value.split(",").map { it.trim() }.filter { it.isNotBlank() }
        ComposeServiceWriter.getInstance(project).updateField(model.psi, "profiles", profilesList)
    }

}
