/*
 * Shows a popup listing volume names under a leading "Create new..." entry. Picking a name passes
 * it straight to the selection handler. Picking the create entry only records a runnable, and that
 * runnable opens the volume dialog once the popup has finished. If the dialog is confirmed, the
 * new volume is written into the compose YAML file inside a write command, and its name is then
 * passed to the same handler.
 */
package com.telsaria.ampintellij.docker.compose.inspector.item.editor

import com.telsaria.ampintellij.docker.compose.palette.items.dialogs.VolumeConfigurationDialog
import com.telsaria.ampintellij.docker.compose.psi.asComposeFile
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.ListSeparator
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiFile
import com.intellij.ui.popup.list.ListPopupImpl
import org.jetbrains.yaml.psi.YAMLFile

internal class VolumesPopup(project: Project, composePsiFile: PsiFile?, items: List<String>, selectionHandler: (String) -> Unit) : ListPopupImpl(project, VolumesPopupStep(items, composePsiFile, selectionHandler)) {
    init {
        // With six or more volumes, the speed search field is shown from the start.
        if (items.size > 5) {
            setSpeedSearchAlwaysShown()
        }
    }

    // The leading null entry stands for the "Create new..." item
    private class VolumesPopupStep(private val items: List<String>, private val composePsiFile: PsiFile?, private val selectionHandler: (String) -> Unit): BaseListPopupStep<String>("Volumes", listOf(null) + items) {
        /**
         * Stays null unless the create entry is chosen, so choosing an existing volume leaves no
         * follow-up work for the popup.
         */
        private var myFinalRunnable: Runnable? = null

        override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
            if (selectedValue != null) {
                selectionHandler(selectedValue)
            }
            else {
                // The modal dialog is deferred instead of opened here, while the popup is still
                // handling the choice.
                myFinalRunnable = Runnable() {
                    createVolume()
                }
            }

            return FINAL_CHOICE
        }

        override fun getTextFor(value: String?): String {
            return value ?: "Create new..."
        }

        override fun getSeparatorAbove(value: String?): ListSeparator? {
            // Because items excludes the leading null, index 0 is the first real volume, so the
            // separator falls between "Create new..." and the names; null gives -1 and no
            // separator.
            return if (items.indexOf(value) == 0) ListSeparator() else null
        }

        override fun isSpeedSearchEnabled(): Boolean {
            return true
        }

        override fun isMnemonicsNavigationEnabled(): Boolean {
            return false
        }

        override fun getFinalRunnable(): Runnable? {
            return myFinalRunnable
        }

        private fun createVolume() {
            // For a null or non-YAML file, nothing is created and the handler is never called.
            val yamlFile = composePsiFile as? YAMLFile ?: return
            val composeFile = yamlFile.asComposeFile()
            val dialog = VolumeConfigurationDialog(composeFile)
            if (dialog.showAndGet()) {
                val createVolumeModel = dialog.getModel()
                // The PSI edit must run in a write command; the handler gets the new name only
                // after that edit has finished.
                WriteCommandAction.runWriteCommandAction(composeFile.project, Runnable {
                    composeFile.addVolume(createVolumeModel.first, createVolumeModel.second)
                })
                selectionHandler.invoke(createVolumeModel.first)
            }
        }
    }
}
