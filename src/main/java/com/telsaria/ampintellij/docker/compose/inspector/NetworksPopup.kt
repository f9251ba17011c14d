/*
 * Shows a popup of network names for a Compose service, headed by a "Create new..." entry, and
 * toggles the chosen network in the service's networks list. Picking a network writes the change
 * through ComposeServiceWriter and returns the same step. handleNextStep takes that as a signal to
 * stay open and redraw the check icons. Picking the create entry stores a runnable and returns
 * FINAL_CHOICE, so the base popup closes and then runs it. That runnable opens a network dialog
 * and adds the result to the compose file.
 */
package com.telsaria.ampintellij.docker.compose.inspector

import com.telsaria.ampintellij.docker.compose.model.service.ServiceNetworkModel
import com.telsaria.ampintellij.docker.compose.palette.items.dialogs.NetworkConfigurationDialog
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.telsaria.ampintellij.docker.compose.psi.model.service.ComposeServicePsiModel
import com.telsaria.ampintellij.docker.compose.psi.writer.service.ComposeServiceWriter
import com.intellij.icons.AllIcons
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.popup.list.ListPopupImpl
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.EmptyIcon
import java.awt.event.InputEvent
import javax.swing.Icon

internal class NetworksPopup(servicePsi: ComposeServicePsiModel, items: List<String>) : ListPopupImpl(servicePsi.project, ItemsPopupStep(servicePsi, items)) {
    init {
        if (items.size > 5 /*number of visible items in popup without scroll*/) {
            this.setSpeedSearchAlwaysShown()
        }
    }

    override fun handleNextStep(nextStep: PopupStep<*>?, parentValue: Any?, e: InputEvent?): Boolean {
        // The same step comes back after a network toggle and keeps the popup open with refreshed
        // icons. Anything else, such as FINAL_CHOICE from the create entry, takes the base path
        // that closes the popup.
        return if (this.step == nextStep) {
            component?.let {
                it.repaint()
                it.revalidate()
            }

            false
        } else {
            super.handleNextStep(nextStep, parentValue, e)
        }
    }

    /**
     * A leading null element stands for the "Create new..." row, so the shown list is one entry
     * longer than items.
     */
    private class ItemsPopupStep(private val servicePsi: ComposeServicePsiModel, private val items: List<String>) : BaseListPopupStep<String?>("Networks", listOf<String?>(null) + items) {
        private var myFinalRunnable: Runnable? = null

        /**
         * The base popup reads this when it closes on FINAL_CHOICE. It stays null unless the
         * create entry was chosen.
         */
        override fun getFinalRunnable(): Runnable? {
            return myFinalRunnable
        }

        override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
            return if (selectedValue == null) {
                // Deferring the dialog to the final runnable lets the popup close before the modal
                // dialog opens.
                myFinalRunnable = Runnable { createNetwork() }

                FINAL_CHOICE
            } else {
                ComposeServiceWriter.getInstance(servicePsi.project).updateNetworks(servicePsi) {
                    val item = firstOrNull { item -> item.name == selectedValue }
                    if (item != null) {
                        remove(item)
                    } else {
                        add(ServiceNetworkModel.Mutable(selectedValue))
                    }
                }

                this
            }
        }

        private fun createNetwork() {
            // Does nothing if the service has no file, the file is not a compose file, or the
            // service has no name.
            val psiFile = servicePsi.psiFile ?: return
            val composeFile = psiFile.asComposeFile() ?: return
            val name = servicePsi.name ?: return

            // The current service's name is passed to the dialog as a one-element list.
            val dialog = NetworkConfigurationDialog(composeFile, listOf(name))
            if (dialog.showAndGet()) {
                val model = dialog.getModel()

                // Running inside a write command lets the PSI change happen and makes it one
                // undoable step.
                WriteCommandAction.runWriteCommandAction(composeFile.project) {
                    composeFile.addNetwork(model.first, model.second)
                }
            }
        }

        override fun getIconFor(value: String?): Icon {
            return runReadAction {
                if (servicePsi.networks.any { it.name == value }) {
                    AllIcons.Actions.Checked
                } else {
                    JBUIScale.scaleIcon(EmptyIcon.create(12))
                }
            }
        }

        override fun getTextFor(value: String?): String {
            return value ?: "Create new..."
        }

        override fun getSeparatorAbove(value: String?): ListSeparator? {
            // Puts a separator above the first real network, splitting it from the create row. The
            // create row never gets one, since null is not in items, and an empty items list gives
            // no separator at all.
            return if (items.indexOf(value) == 0) ListSeparator() else null
        }

        override fun isSpeedSearchEnabled(): Boolean {
            return true
        }

        override fun isMnemonicsNavigationEnabled(): Boolean {
            return false
        }
    }
}
