/*
 * Shows a popup of service names and toggles the chosen one in a Compose service's depends_on
 * entries. Each choice runs a ComposeServiceWriter update that removes a matching dependency or
 * adds a new one. The popup then stays open and redraws, so the check icons, read from the service
 * PSI, show the change.
 */
package com.telsaria.ampintellij.docker.compose.inspector

import com.telsaria.ampintellij.docker.compose.model.service.ServiceDependsOnModel
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.event.InputEvent
import javax.swing.Icon

internal class DependsOnPopup(servicePsi: ComposeServicePsiModel, items: List<String>) : ListPopupImpl(servicePsi.project, ItemsPopupStep(servicePsi, items)) {
    init {
        // The speed search field is forced visible only when there are more than five entries and
        // the list would scroll.
        if (items.size > 5 /*number of visible items in popup without scroll*/) {
            this.setSpeedSearchAlwaysShown()
        }
    }

    /**
     * Not handing the step to the base class keeps the popup open after each choice, so several
     * services can be toggled in one go. Repainting redraws the check icons against the updated
     * PSI.
     */
    override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
        this.component.repaint()
        this.component.revalidate()
        return false
    }

    private class ItemsPopupStep(private val servicePsi: ComposeServicePsiModel, private val items: List<String>) : BaseListPopupStep<String>("Services", items) {
        override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
            ComposeServiceWriter.getInstance(servicePsi.project).updateDependsOn(servicePsi) {
                // Toggle by name: an existing entry with the chosen name is removed, otherwise a
                // new one is appended.
                val item = firstOrNull { item -> item.name == selectedValue }
                if (item != null) {
                    remove(item)
                } else {
                    add(ServiceDependsOnModel.Mutable(selectedValue))
                }
            }

            return FINAL_CHOICE
        }

        override fun getIconFor(value: String): Icon {
            // Checked state comes from the live PSI, so it is read under a read action. Unchecked
            // rows get a scaled 12px empty icon in place of the check.
            return runReadAction {
                if (servicePsi.dependsOns.any { it.name == value }) {
                    AllIcons.Actions.Checked
                } else {
                    JBUIScale.scaleIcon(EmptyIcon.create(12))
                }
            }
        }

        override fun getTextFor(value: String?): String {
            return value ?: ""
        }

        override fun isSpeedSearchEnabled(): Boolean {
            return true
        }

        override fun isMnemonicsNavigationEnabled(): Boolean {
            return false
        }
    }
}
