package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.mcp.server.message.McpResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.panel
import javax.swing.Action
import javax.swing.JComponent

/**
 * Confirmation dialog for enabling the WSL `mirrored` networking mode for the given
 * distributions. It explains the steps and offers a "shut down WSL now" checkbox,
 * checked by default, leaving the choice to the user.
 */
internal class WslMirroredModeDialog(
    project: Project?,
    private val distributionNames: List<String>,
) : DialogWrapper(project, true) {

    /** The state of the "Shut down WSL now" checkbox; checked by default. */
    var shutdownNow: Boolean = true
        /**
         * Only the checkbox handler changes this, so callers read the user's choice after the
         * dialog closes.
         */
        private set

    init {
        title = McpResourceBundle.message("wsl.mirrored.dialog.title")
        setOKButtonText(McpResourceBundle.message("wsl.mirrored.dialog.button.enable"))
        setCancelButtonText(McpResourceBundle.message("wsl.mirrored.dialog.button.skip"))
        // Title and button texts are set before init(), which builds the dialog from them.
        init()
    }

    override fun createCenterPanel(): JComponent = panel {
        // An empty list gives an empty string, so a placeholder message is shown in its place.
        val targets = distributionNames.joinToString(", ")

        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.problem"))
        }
        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.targets", targets.ifEmpty { McpResourceBundle.message("wsl.mirrored.dialog.targets.empty") }))
        }
        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.what.will.happen"))
        }
        // The two step rows share the parent grid so their text lines up.
        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.step.config"))
        }.layout(RowLayout.PARENT_GRID)
        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.step.restart"))
        }.layout(RowLayout.PARENT_GRID)

        // The checkbox starts from the current value and writes every change back to shutdownNow.
        row {
            checkBox(McpResourceBundle.message("wsl.mirrored.dialog.shutdown.checkbox"))
                .applyToComponent { isSelected = shutdownNow }
                .onChanged { shutdownNow = it.isSelected }
        }.topGap(TopGap.SMALL)

        row {
            text(McpResourceBundle.message("wsl.mirrored.dialog.shutdown.note"))
        }
    }

    /**
     * Only OK and Cancel are offered, with no Help button.
     */
    override fun createActions(): Array<Action> = arrayOf(okAction, cancelAction)
}
