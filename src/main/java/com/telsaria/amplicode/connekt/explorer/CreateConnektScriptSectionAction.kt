/*
 * Creates a new Connekt script from the Connekt Scripts section. update shows the action only on a
 * ConnektSection node. actionPerformed opens a name popup whose apply callback checks the name,
 * picks a directory from the chosen location, creates the script and opens it in an editor.
 * DumbAware lets the action run while indexes are being built.
 */
package com.telsaria.amplicode.connekt.explorer

import com.telsaria.ampintellij.ui.structure.node
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil
import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.util.PathUtil
import io.amplicode.connekt.intellij.ConnektIcons
import io.amplicode.connekt.intellij.ConnektMessages
import io.amplicode.connekt.intellij.action.CreateConnektScriptPopupPanel
import io.amplicode.connekt.intellij.action.ScriptLocation
import io.amplicode.connekt.intellij.scratch.ConnektScratchUtils
import io.amplicode.connekt.intellij.utils.createConnektScriptFile
import io.amplicode.connekt.intellij.utils.resolveOrCreateConnektDirectory
import org.jetbrains.kotlin.idea.core.util.toPsiDirectory

class CreateConnektScriptSectionAction : AnAction(
    ConnektMessages.message("action.io.amplicode.connekt.intellij.action.CreateConnektScriptAction.text"),
    ConnektMessages.message("action.io.amplicode.connekt.intellij.action.CreateConnektScriptAction.description"),
    ConnektIcons.CONNEKT_SCRIPT_ICON), DumbAware {

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val presentation = e.presentation
        val node: NodeDescriptor<*>? = e.node()
        presentation.isEnabledAndVisible = node is ConnektSection
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return

        // Resolved once per invocation and used both as the scratch location and as the fallback
        // base path.
        val scratchPath: String = ScratchFileService.getInstance().getRootPath(ConnektScratchUtils.getRootType())

        val panel = CreateConnektScriptPopupPanel()
        val popup: JBPopup = NewItemPopupUtil.createNewItemPopup(
            ConnektMessages.message("connekt.script.dialog.title"), panel, panel.textField
        )
        panel.setApplyAction {
            val name = panel.scriptName
            // Checks run in order: blank name, invalid file name, directory, then existing file.
            // The first check that fails returns and keeps the popup open. An error is shown for
            // every failure except a missing directory or a failed creation, which return
            // silently.
            if (name.isBlank()) {
                panel.setError(ConnektMessages.message("text.must.not.be.empty"))
                return@setApplyAction
            }
            if (!PathUtil.isValidFileName(name)) {
                panel.setError("Invalid file name")
                return@setApplyAction
            }

            val basePath = when (panel.scriptLocation) {
                ScriptLocation.SCRATCHES -> scratchPath
                // A project without a base path falls back to the scratch root.
                ScriptLocation.PROJECT -> project.basePath ?: scratchPath
            }
            val dir = resolveOrCreateConnektDirectory(basePath)?.toPsiDirectory(project) ?: return@setApplyAction
            // For example, the name "login" is checked as login.connekt.kts in the resolved
            // directory.
            if (dir.findFile("$name.connekt.kts") != null) {
                panel.setError(ConnektMessages.message("connekt.script.file.already.exists", "$name.connekt"))
                return@setApplyAction
            }

            val file = createConnektScriptFile(name, dir) ?: return@setApplyAction
            // The popup closes only after the file exists, and then the new file is opened with
            // focus.
            popup.closeOk(it)
            OpenFileDescriptor(project, file.virtualFile).navigate(true)
        }
        popup.showCenteredInCurrentWindow(project)
    }
}
