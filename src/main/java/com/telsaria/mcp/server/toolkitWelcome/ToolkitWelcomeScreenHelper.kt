/*
 * Builds and opens a JCEF-backed welcome editor for a toolkit, and runs the toolkit's install flow
 * when the page asks for it. showToolkitWelcomeScreen either reselects an open welcome tab or
 * opens a new one, and createModel renders the HTML template with theme and checkbox state,
 * bundled icons and two JS query handlers. An install request goes through a confirmation dialog
 * on the EDT, then a host install script in a console, then each WSL target one after another, and
 * finally client detection and configuration on a pooled thread. The installationInProgress flag
 * is shared by all these steps and is reset on cancel, on reported errors and after the last WSL
 * target, so requests arriving meanwhile are refused. Analytics events and balloon notifications
 * report each outcome, and the page's callback is answered with success or failure.
 */
package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.ui.editor.html.CefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlCefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorModelProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorTemplate
import com.telsaria.ampintellij.util.CliUtil
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.mcp.server.clients.McpClientDetector
import com.telsaria.mcp.server.message.McpResourceBundle
import com.telsaria.mcp.server.toolkitWelcome.editor.ToolkitWelcomeFile
import com.telsaria.mcp.server.toolkitWelcome.editor.ToolkitWelcomeFileSystem
import com.telsaria.mcp.server.toolkitWelcome.editor.ToolkitWelcomeFileType
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.StartupUiUtil
import org.cef.callback.CefQueryCallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements HtmlEditorModelProvider so the editor layer can ask it for a model for a given file;
 * each instance is bound to one project and owns its own install flag, so the guard covers only
 * requests routed through the same instance.
 */
class ToolkitWelcomeScreenHelper(private val project: Project) : HtmlEditorModelProvider {

    /**
     * Claimed by compareAndSet in handleInstallRequest and set back to false on cancel, on every
     * onError or catch path, and once the last WSL target has succeeded.
     */
    private val installationInProgress = AtomicBoolean(false)

    /**
     * Returns false when JCEF is unsupported, when the open welcome editor has no file, or when
     * createModel rejects the file; it returns true otherwise, including when an existing tab was
     * only reselected.
     */
    fun showToolkitWelcomeScreen(): Boolean {
        if (!JBCefApp.isSupported()) {
            return false
        }
        val fileEditorManager = FileEditorManager.getInstance(project)
        // Reuses an already open welcome tab so a second copy is never opened by this method.
        val openedEditor = fileEditorManager.allEditors.firstOrNull { ToolkitWelcomeFileType.isMyEditor(it) }
        if (openedEditor != null) {
            val openedEditorFile = openedEditor.file ?: return false

            invokeLater {
                //select toolkitWelcomeScreen tab
                fileEditorManager.openEditor(OpenFileDescriptor(project, openedEditorFile), true)
            }
        } else {
            // Prefers the file the welcome file system already holds for this project and only
            // creates a new one, rooted at the guessed project directory, when none exists.
            val file = ToolkitWelcomeFileSystem.getFile(project) ?: ToolkitWelcomeFile(project.guessProjectDir())
            HtmlEditorProvider.openEditor(
                project,
                createModel(file) ?: return false,
                file,
            )
        }
        return true
    }

    /**
     * Returns null for any file that is not of the welcome type, so this provider only ever builds
     * models for its own file.
     */
    override fun createModel(file: VirtualFile): CefEditorModel? {
        if (!ToolkitWelcomeFileType.isMyFile(file)) {
            return null
        }
        val dontShowAgain = ToolkitWelcomeState.getInstance().state.dontShowAgain
        val template = HtmlEditorTemplate(TEMPLATE_NAME).apply {
            // Template values are read once when the model is built: "theme-dark" or empty for the
            // theme, "checked" or empty for the checkbox.
            addParam(THEME, if (StartupUiUtil.isDarkTheme) "theme-dark" else "")
            addParam(DONT_SHOW_AGAIN, if (dontShowAgain) "checked" else "")
        }
        val model = HtmlCefEditorModel(template.createTextFromInternal(project)).apply {
            setNeedToFixHalfBlankScreen(true)
        }
        // Each Icon maps the name the page requests to a classpath file, e.g. CODEX serves
        // "codex.png" from ICONS_PATH + "/codex.png".
        Icon.entries.forEach { icon ->
            model.addLocalResource(icon.src, "$ICONS_PATH/${icon.fileName}")
        }
        // Both handlers share QUERY_NAME and are told apart by the request id.
        model.addJsQuery(QUERY_NAME, INSTALL_REQUEST) { request ->
            handleInstallRequest(request.callback)
        }
        model.addJsQuery(QUERY_NAME, DONT_SHOW_AGAIN_REQUEST) { request ->
            val state = ToolkitWelcomeState.getInstance().state
            // Toggles rather than sets, because the page sends no value; the stored flag matches
            // the checkbox only if each click sends exactly one request and the checkbox started
            // from the value put into the template.
            state.dontShowAgain = !state.dontShowAgain
            request.callback.success("ok")
        }
        return model
    }

    private fun handleInstallRequest(callback: CefQueryCallback) {
        // Recorded for every click, including ones rejected below because an install is already
        // running.
        sendEvent(ACTION_CONFIGURE)
        // compareAndSet claims the flag atomically, so of two concurrent clicks only one proceeds
        // and the other gets ERROR_CODE_IN_PROGRESS.
        if (!installationInProgress.compareAndSet(false, true)) {
            invokeLater { showAlreadyRunningNotification() }
            callback.failure(ERROR_CODE_IN_PROGRESS, "Installation is already running")
            return
        }
        // The dialog runs on the EDT; the flag stays claimed while it is open, so repeated clicks
        // are refused until the user answers.
        invokeLater {
            val confirmed = confirmInstallation()
            sendEvent(if (confirmed) ACTION_CONFIGURE_SUBMIT else ACTION_CONFIGURE_CANCEL)
            if (confirmed) {
                runInstallScript(callback)
            } else {
                // Releases the flag before answering so the page can immediately offer the install
                // again.
                installationInProgress.set(false)
                callback.failure(ERROR_CODE_CANCELLED, "Cancelled by user")
            }
        }
    }

    /**
     * Sends AI_TOOLKIT_WELCOME_SCREEN analytics event with given [action].
     * If [error] is provided, it is attached as `error` parameter (exception class name).
     */
    private fun sendEvent(action: String, error: Throwable? = null) {
        // For example action "ai_install_error" with an IOException gives
        // [("action","ai_install_error"), ("error","IOException")]; anonymous classes have no
        // simple name, hence "Unknown".
        val params = buildList<Pair<String, String>> {
            add("action" to action)
            if (error != null) {
                add("error" to (error::class.simpleName ?: "Unknown"))
            }
        }.toTypedArray()
        Event.register(AmplicodeStatisticsEvents.AI_TOOLKIT_WELCOME_SCREEN, project, *params)
    }

    private fun showAlreadyRunningNotification() {
        notify(
            content = McpResourceBundle.message("toolkit.welcome.install.already.running"),
            type = NotificationType.WARNING,
        )
    }

    private fun confirmInstallation(): Boolean {
        val result = Messages.showYesNoDialog(
            project,
            McpResourceBundle.message("toolkit.welcome.install.dialog.message"),
            McpResourceBundle.message("toolkit.welcome.install.dialog.title"),
            McpResourceBundle.message("toolkit.welcome.install.dialog.button"),
            Messages.getCancelButton(),
            Messages.getQuestionIcon(),
        )
        // Only the confirm button counts; the cancel button or closing the dialog yields false.
        return result == Messages.YES
    }

    private fun runInstallScript(callback: CefQueryCallback) {
        try {
            // Windows runs PowerShell without a terminal; other systems run bash inside a
            // terminal.
            val inTerminal = !SystemInfo.isWindows
            CliUtil.createCommandLine(inTerminal) {
                if (SystemInfo.isWindows) {
                    exePath = findAvailablePowerShell()
                    // Output encoding is switched to UTF-8 before the downloaded script runs so
                    // its console output decodes consistently.
                    addParameters(
                        "-NoProfile",
                        "-ExecutionPolicy",
                        "Bypass",
                        "-Command",
                        "[Console]::OutputEncoding=[System.Text.Encoding]::UTF8; " +
                            "Invoke-RestMethod '$INSTALL_PS1_URL' | Invoke-Expression"
                    )
                } else {
                    exePath = "bash"
                    // curl -sSL stays quiet, still prints errors and follows redirects, and its
                    // output is piped into bash.
                    addParameters("-c", "curl -sSL '$INSTALL_SH_URL' | bash")
                }
            }.showConsole(
                project,
                McpResourceBundle.message("toolkit.welcome.install.console.title"),
                CommonIcons.PluginIcon,
            ).onSuccess {
                // Host install succeeded; continue with WSL targets.
                continueWithWslInstalls(callback)
            }.onError { error ->
                installationInProgress.set(false)
                LOG.warn("Spring Skills installation failed", error)
                sendEvent(ACTION_INSTALL_ERROR, error)
                invokeLater {
                    showFailureNotification(error.message)
                    callback.failure(ERROR_CODE_FAILED, error.message ?: "")
                }
            }
        } catch (e: Throwable) {
            // Catches failures while building or starting the command, which happen before onError
            // could report anything; cleanup mirrors the onError branch.
            installationInProgress.set(false)
            LOG.warn("Failed to start Spring Skills installation", e)
            sendEvent(ACTION_INSTALL_ERROR, e)
            invokeLater {
                showFailureNotification(e.message)
                callback.failure(ERROR_CODE_FAILED, e.message ?: "")
            }
        }
    }

    /**
     * Runs the install script in every WSL target that still needs it.
     */
    private fun continueWithWslInstalls(callback: CefQueryCallback) {
        // Targets are collected off the EDT, installs are started on the EDT.
        ApplicationManager.getApplication().executeOnPooledThread {
            // Runs the lookup under an EmptyProgressIndicator so code expecting a current
            // indicator finds one; nothing is shown to the user.
            ProgressManager.getInstance().runProcess({
                val targets = ToolkitSkillsLocator.wslTargetsNeedingInstall(
                    ToolkitWelcomeProjectActivity.TARGET_AGENTS
                )
                // Starts the chain at index 0 back on the EDT.
                invokeLater { runWslInstalls(targets, 0, callback) }
            }, EmptyProgressIndicator())
        }
    }

    /**
     * Recursive chain: each target's install starts only from the previous one's onSuccess, and
     * the first failure ends the chain, skipping the rest. With targets [A, B], A succeeds → idx
     * 1, B succeeds → idx 2 ≥ size → success branch; an empty list goes straight to success.
     */
    private fun runWslInstalls(
        targets: List<WslSkillsHelper.WslTarget>,
        idx: Int,
        callback: CefQueryCallback,
    ) {
        // Reaching the end means the host install and every WSL install succeeded.
        if (idx >= targets.size) {
            installationInProgress.set(false)
            sendEvent(ACTION_INSTALL_SUCCESS)
            // Clients are configured only once every install succeeded. Detect them on a pooled
            // thread; configuration itself is posted back to the EDT.
            ApplicationManager.getApplication().executeOnPooledThread {
                ProgressManager.getInstance().runProcess(
                    { configureDetectedClients() },
                    EmptyProgressIndicator()
                )
            }
            invokeLater {
                showSuccessNotification()
                callback.success("ok")
            }
            return
        }
        val target = targets[idx]
        val url = "https://toolkit.example/install.sh"
        // Appends the target's name so consoles for different distributions can be told apart.
        val progressTitle = McpResourceBundle.message("toolkit.welcome.install.console.title") +
            " — " + target.presentableName
        // The target builds its own command line from the project and URL.
        CliUtil.CliRunner(target.buildInstallCommandLine(project, url)).showConsole(
            project,
            progressTitle,
            CommonIcons.PluginIcon,
        ).onSuccess {
            runWslInstalls(targets, idx + 1, callback)
        }.onError { error ->
            installationInProgress.set(false)
            LOG.warn("Spring Skills installation failed in ${target.presentableName}", error)
            sendEvent(ACTION_INSTALL_ERROR, error)
            invokeLater {
                showFailureNotification(error.message)
                callback.failure(ERROR_CODE_FAILED, error.message ?: "")
            }
        }
    }

    /**
     * Probes for pwsh by launching it; if the launch throws, typically because pwsh is not on
     * PATH, falls back to "powershell". The exit code is ignored, and waitFor blocks the calling
     * thread until the probe exits.
     */
    private fun findAvailablePowerShell(): String {
        return try {
            ProcessBuilder("pwsh", "-Version")
                .start()
                .waitFor()
            "pwsh"
        } catch (e: Exception) {
            "powershell"
        }
    }

    /**
     * Configures every detected target AI client that is not configured yet,
     * including clients inside WSL distributions on Windows.
     */
    private fun configureDetectedClients() {
        // isConfigured() != true treats an unknown (null) state as not configured, so such clients
        // are configured too.
        val clients = McpClientDetector.detectGlobalMcpClients()
            .filter { it.mcpClientInfo.name in ToolkitWelcomeProjectActivity.TARGET_AGENTS }
            .filter { it.isConfigured() != true }
        // WSL clients are looked up only on Windows; elsewhere the list is empty and no
        // mirrored-mode prompt can follow.
        val wslClients = if (SystemInfo.isWindows) {
            WslSkillsHelper.detectWslMcpClients(WslSkillsHelper.loadInstalledDistributions())
                .filter { it.client.mcpClientInfo.name in ToolkitWelcomeProjectActivity.TARGET_AGENTS }
                .filter { it.client.isConfigured() != true }
        } else emptyList()
        // WSL targets that are not in mirrored networking mode
        val natTargets = wslClients
            .map { it.target }
            .distinctBy { it.presentableName }
            .filter { WslMirroredModeHelper.isMirroredMode(it) == false }
        // Each configure call has its own try, so one failing client does not stop the rest;
        // failures are only logged, with no notification.
        invokeLater {
            for (client in clients) {
                try {
                    client.configure()
                } catch (e: Throwable) {
                    LOG.warn("Failed to configure ${client.mcpClientInfo.displayName}", e)
                }
            }
            for (wsl in wslClients) {
                try {
                    wsl.client.configure()
                } catch (e: Throwable) {
                    LOG.warn("Failed to configure ${wsl.client.mcpClientInfo.displayName} [${wsl.target.presentableName}]", e)
                }
            }
            if (natTargets.isNotEmpty()) {
                // The prompt appears only when at least one non-mirrored target remains.
                WslMirroredModeRunner.promptAndApply(project, natTargets)
            }
        }
    }

    private fun showSuccessNotification() {
        notify(
            content = McpResourceBundle.message("toolkit.welcome.install.success"),
            type = NotificationType.INFORMATION,
        )
    }

    private fun showFailureNotification(details: String?) {
        // Null or blank details fall back to the generic message rather than showing an empty
        // detail.
        val content = if (details.isNullOrBlank()) {
            McpResourceBundle.message("toolkit.welcome.install.failed")
        } else {
            McpResourceBundle.message("toolkit.welcome.install.failed.with.details", details)
        }
        notify(content = content, type = NotificationType.ERROR)
    }

    /**
     * All notifications go through one group and share one title; only content and severity
     * differ.
     */
    private fun notify(content: String, type: NotificationType) {
        NotificationGroupManager.getInstance()
            .getNotificationGroup(NOTIFICATION_GROUP)
            .createNotification(
                McpResourceBundle.message("toolkit.welcome.notification.title"),
                content,
                type,
            )
            .notify(project)
    }

    /**
     * In every entry src and fileName are the same string.
     */
    private enum class Icon(val src: String, val fileName: String) {
        HERO_ILLUSTRATION("hero-illustration.png", "hero-illustration.png"),
        VIDEO_PREVIEW("video-preview.png", "video-preview.png"),
        CLAUDE_CODE("claude-code.png", "claude-code.png"),
        CODEX("codex.png", "codex.png"),
        OPENCODE("opencode.png", "opencode.png"),
        KILOCODE("kilocode.png", "kilocode.png"),
        GEMINI("gemini.png", "gemini.png"),
        QWEN_CODE("qwen-code.png", "qwen-code.png");
    }

    companion object {
        private val LOG = logger<ToolkitWelcomeScreenHelper>()
        private const val TEMPLATE_NAME = "amplicodeToolkitWelcomeScreen.html"
        private const val ICONS_PATH = "com/telsaria/mcp/server/icons/toolkitWelcome"
        private const val THEME = "THEME"
        private const val QUERY_NAME = "suggestionQuery"
        private const val INSTALL_REQUEST = "INSTALL_TOOLKIT"
        private const val INSTALL_SH_URL = "https://toolkit.example/install.sh"
        private const val INSTALL_PS1_URL = "https://toolkit.example/install.ps1"
        private const val NOTIFICATION_GROUP = "com.telsaria.ampintellij.common.notification"

        /**
         * Template parameter name; the request id below carries the same text but is used for the
         * JS query.
         */
        private const val DONT_SHOW_AGAIN = "DONT_SHOW_AGAIN"
        private const val DONT_SHOW_AGAIN_REQUEST = "DONT_SHOW_AGAIN"

        /**
         * Passed to callback.failure so the page can tell in progress, cancelled and failed apart.
         */
        private const val ERROR_CODE_IN_PROGRESS = 409
        private const val ERROR_CODE_CANCELLED = 499
        private const val ERROR_CODE_FAILED = 500

        // Analytics actions for AI_TOOLKIT_WELCOME_SCREEN event.
        private const val ACTION_CONFIGURE = "ai_configure"
        private const val ACTION_CONFIGURE_SUBMIT = "ai_configure_submit"
        private const val ACTION_CONFIGURE_CANCEL = "ai_configure_cancel"
        private const val ACTION_INSTALL_SUCCESS = "ai_install_success"
        private const val ACTION_INSTALL_ERROR = "ai_install_error"
    }
}
