/*
 * Finds installed WSL distributions and checks each one's Linux home directory for known MCP
 * client config files. It also runs commands inside those distributions through the IDE's WSL API.
 * loadInstalledDistributions wraps each distribution in a WslTarget. detectWslMcpClients then asks
 * every target to map home-relative config paths to Windows UNC paths. It pairs each existing
 * config file with a client built for it. WslTarget also builds a curl-to-bash install command and
 * runs capturing commands, so every WSL operation goes through the same wrapped distribution.
 */
package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.mcp.server.clients.McpClient
import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.clients.impl.ClaudeClient
import com.telsaria.mcp.server.clients.impl.ClaudeCodeClient
import com.telsaria.mcp.server.clients.impl.ClineClient
import com.telsaria.mcp.server.clients.impl.CodexClient
import com.telsaria.mcp.server.clients.impl.ContinueClient
import com.telsaria.mcp.server.clients.impl.CopilotClient
import com.telsaria.mcp.server.clients.impl.CursorClient
import com.telsaria.mcp.server.clients.impl.GeminiClient
import com.telsaria.mcp.server.clients.impl.KiloCodeClient
import com.telsaria.mcp.server.clients.impl.OpenCodeClient
import com.telsaria.mcp.server.clients.impl.QwenCodeClient
import com.telsaria.mcp.server.clients.impl.VSCodeClient
import com.telsaria.mcp.server.clients.impl.WindsurfClient
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.wsl.WSLCommandLineOptions
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.execution.wsl.WslDistributionManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

/**
 * WSL discovery / install-command helper.
 *
 * On non-Windows IDE installs the discovery call simply returns an empty list.
 *
 * All WSL-side operations (running bash, listing distros, querying the user
 * home) go through [com.intellij.execution.wsl.WSLDistribution]'s JetBrains
 * API, never raw `wsl.exe` invocations.
 */
object WslSkillsHelper {

    /**
     * Only the distribution-listing failure is logged; the other failure paths return null or an
     * empty list without logging.
     */
    private val LOG = Logger.getInstance(WslSkillsHelper::class.java)

    /** Home directory used when the distribution's user home is unknown or blank. */
    private const val DEFAULT_USER_HOME = "/root"

    /** Returns all installed WSL distributions known to the JetBrains API. */
    fun loadInstalledDistributions(): List<WslTarget> {
        // This check runs before the WSL manager is touched, so other platforms never call into
        // it.
        if (!SystemInfo.isWindows) return emptyList()
        return runCatching {
            // Each platform distribution is wrapped once; the targets hold it and read its name,
            // id and home from it later.
            WslDistributionManager.getInstance().installedDistributions.map(::WslTarget)
        }.getOrElse {
            // Any exception from the manager turns into a warning plus an empty list, so callers
            // never see a throw from discovery.
            LOG.warn("Failed to list WSL distributions", it)
            emptyList()
        }
    }

    /**
     * Detects which MCP clients have a global config file in the user home
     * of each given WSL distribution.
     */
    fun detectWslMcpClients(targets: List<WslTarget>): List<WslMcpClient> {
        // Results from all targets go into one flat list in target order, so one distribution can
        // add several entries.
        val out = mutableListOf<WslMcpClient>()
        // Every candidate is probed for every target, which means thirteen file checks per
        // distribution across the WSL file share.
        targets.forEach { target ->
            val candidates = listOf(
                wslClientIfExists(target, ".claude.json") { path -> ClaudeCodeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".codex/config.toml") { path -> CodexClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".qwen/settings.json") { path -> QwenCodeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".config/opencode/opencode.json") { path -> OpenCodeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".config/kilo/kilo.json") { path -> KiloCodeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".gemini/settings.json") { path -> GeminiClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".config/Code/User/mcp.json") { path -> VSCodeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".config/Claude/claude_desktop_config.json") { path -> ClaudeClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".cursor/mcp.json") { path -> CursorClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".codeium/mcp_config.json") { path -> WindsurfClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".continue/config.yaml") { path -> ContinueClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".cline/data/settings/cline_mcp_settings.json") { path -> ClineClient(McpClientInfo.Scope.GLOBAL, path) },
                wslClientIfExists(target, ".config/github-copilot/intellij/mcp.json") { path -> CopilotClient(McpClientInfo.Scope.GLOBAL, path) },
            )
            // Missing files come back as null and are dropped here; the survivors keep the order
            // of the candidate list.
            out += candidates.filterNotNull()
        }
        return out
    }

    /**
     * The factory is passed as a lambda so that a client object is built only for a file that was
     * actually found.
     */
    private fun wslClientIfExists(
        target: WslTarget,
        relativeUnixPath: String,
        factory: (Path) -> McpClient,
    ): WslMcpClient? {
        // The relative path is resolved against the home of this specific distribution, not the
        // Windows user's home.
        val configPath = target.resolveHomePath(relativeUnixPath)
        // A directory at the path counts as absent and yields null, the same as a missing file.
        return if (Files.exists(configPath) && Files.isRegularFile(configPath)) WslMcpClient(target, factory(configPath)) else null
    }


    /** A WSL distribution used as a target for skill installation / detection. */
    class WslTarget(private val distribution: WSLDistribution) {
        /**
         * Both properties read through to the distribution on every access; neither caches a
         * value.
         */
        val presentableName: String get() = distribution.presentableName
        val id: String get() = distribution.msId

        /**
         * Resolves a path under the user's home inside this distribution.
         *
         * The supplied [relativeUnixPath] uses POSIX slashes and is anchored
         * at `~` (for example `.cursor/mcp.json`). If the user home cannot be
         * determined, `/root` is used.
         *
         * The result is a Windows path into the distribution filesystem,
         * built via [WSLDistribution.getUNCRootPath()].
         */
        fun resolveHomePath(relativeUnixPath: String): Path {
            // A lookup that throws, or a blank home, falls back to the default, so this method
            // always returns a path.
            val home = runCatching { distribution.userHome }
                .getOrNull()?.takeIf { it.isNotBlank() } ?: DEFAULT_USER_HOME
            // With home "/home/u" and ".cursor/mcp.json", this gives "/home/u/.cursor/mcp.json".
            val absoluteUnix = "$home/$relativeUnixPath"
            val sub = absoluteUnix.trimStart('/').replace('/', '\\')
            // The returned path points through the distribution's UNC share, so ordinary java.nio
            // file calls on Windows can reach it.
            return distribution.getUNCRootPath().resolve(sub)
        }

        /**
         * Builds a command line that downloads the install script from
         * [installShUrl] and pipes it into the WSL host's `bash`. No `wsl.exe`
         * is invoked directly; instead the JetBrains
         * [WSLDistribution.patchCommandLine] hook patches in the required WSL
         * invocation.
         */
        fun buildInstallCommandLine(project: Project, installShUrl: String): GeneralCommandLine {
            // Single quotes in the URL are escaped so it stays one shell-quoted argument.
            val quotedUrl = installShUrl.replace("'", "'\\''")
            // The whole pipeline is a single -c argument for bash inside the distribution. For
            // example, the URL a'b becomes 'a'\''b', which closes the quote, adds an escaped quote
            // and reopens it.
            val commandLine = GeneralCommandLine()
                .withExePath("bash")
                .withParameters("-c", "curl -sSL '$quotedUrl' | bash")
                .withCharset(StandardCharsets.UTF_8)
            // The returned line is the patched one; the unpatched local bash line is not meant to
            // be run as it is.
            return distribution.patchCommandLine(
                commandLine, project,
                WSLCommandLineOptions().setExecuteCommandInShell(false).setPassEnvVarsUsingInterop(true),
            )
        }

        /**
         * Runs an arbitrary command on the WSL host and waits for it to finish.
         *
         * Returns the trimmed stdout, or null if the command failed, exited
         * with a non-zero code or printed nothing.
         */
        fun runCapturing(command: List<String>, timeoutMs: Int = 5000): String? = runCatching {
            // The null argument passes no process listener, and the timeout is in milliseconds;
            // any exception thrown here ends up as null through runCatching.
            val output = distribution.executeOnWsl(command, WSLCommandLineOptions(), timeoutMs, null)
            // A non-zero exit discards stdout entirely, even when the command printed something.
            if (output.exitCode != 0) {
                null
            } else {
                // Output that is only whitespace trims to empty and is reported as null, the same
                // as a failure.
                output.stdout.trim().takeIf { it.isNotEmpty() }
            }
        }.getOrNull()

        /**
         * Only the display name appears, so two distributions with the same presentable name print
         * identically.
         */
        override fun toString(): String = "WslTarget($presentableName)"
    }

    /**
     * Pairing of a [WslTarget] with the [McpClient] detected for it on
     * the WSL host. The [client] path points into the distribution's
     * filesystem through a Windows-accessible UNC path.
     */
    data class WslMcpClient(val target: WslTarget, val client: McpClient)
}
