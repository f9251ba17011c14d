package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.mcp.server.clients.McpClientDetector
import com.telsaria.mcp.server.clients.McpClientInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity

/**
 * Shows the Toolkit welcome (skills install) screen automatically on project open, at most once per
 * IDE session, when at least one Toolkit-relevant agent still needs the skills installed.
 * The user can opt out permanently via the "don't show again" checkbox.
 */
class ToolkitWelcomeProjectActivity : ProjectActivity {

    override suspend fun execute(project: Project) {
        val app = ApplicationManager.getApplication()
        // Skips automatic display in unit tests and headless runs, where no dialog could be shown
        // or answered.
        if (app.isUnitTestMode || app.isHeadlessEnvironment) return

        // Runs the visibility check in a smart read action, so it waits until indexing is done and
        // holds a read lock.
        val isNotAcceptable = smartReadAction(project) {
            ComponentVisibilityFilter.isNotAcceptable(project)
        }
        if (isNotAcceptable) {
            return
        }

        // Read from an app-level service, so opting out applies to every project.
        val state = ToolkitWelcomeState.getInstance()
        if (state.state.dontShowAgain) return

        // avoid showing the dialog more than once in the same IDE session
        if (shown) {
            return
        }

        // Determine relevant detected agents
        val relevant = McpClientDetector.detectGlobalMcpClients()
            .map { it.mcpClientInfo.name }
            .filter { it in TARGET_AGENTS }

        // Check if there is any agent still needing skills installation - including agents installed in WSL:
        val hasUnconfiguredTargetAgent = relevant.any { !ToolkitSkillsLocator.isInstalledFor(it) }
        // Checked even when no local agent needs skills, so agents installed only in WSL can still
        // trigger the screen.
        val hasUnconfiguredWslAgent = ToolkitSkillsLocator.wslTargetsNeedingInstall(TARGET_AGENTS).isNotEmpty()
        if (!hasUnconfiguredTargetAgent && !hasUnconfiguredWslAgent) return

        // The flag is set only when this call returns true; otherwise the next project opened
        // tries again.
        val dialog = ToolkitWelcomeScreenHelper(project).showToolkitWelcomeScreen()
        if (dialog) {
            shown = true
        }
    }

    companion object {
        // set once the welcome screen has been shown in the current IDE session
        @Volatile
        var shown = false

        /**
         * Only these detected clients count toward showing the screen; other detected agents never
         * trigger it.
         */
        val TARGET_AGENTS: Set<McpClientInfo.Name> = setOf(
            McpClientInfo.Name.CLAUDE_CODE,
            McpClientInfo.Name.CODEX,
            McpClientInfo.Name.OPEN_CODE,
            McpClientInfo.Name.KILO_CODE,
            McpClientInfo.Name.GEMINI,
            McpClientInfo.Name.QWEN_CODE
        )
    }
}
