package com.telsaria.mcp.server.toolkitWelcome

import com.telsaria.mcp.server.clients.McpClientInfo
import com.telsaria.mcp.server.toolkitWelcome.WslSkillsHelper.WslTarget
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.io.FileUtil
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import kotlin.io.path.readText
import kotlin.io.use

/**
 * Checks if Amplicode skills are installed for AI agents.
 *
 * There are two detection methods with different target paths:
 * - Non-Claude Code agents (Codex, OpenCode, Gemini, Kilo Code, Qwen Code) use a shared repo clone
 *   in `~/.agents/.amplicode/spring-skills`, with the skills linked into `~/.agents/skills`.
 * - Claude Code is checked through its `~/.claude/plugins/installed_plugins.json`, which must
 *   mention the `spring-tools@spring-tools` plugin.
 *
 * Qwen Code uses the same repository clone, but its skills are looked up in
 * `~/.qwen/skills`, not in the shared `~/.agents/skills` directory. The skill
 * entries there must resolve into the same `~/.agents/.amplicode/spring-skills` tree.
 */
object ToolkitSkillsLocator {

    private const val AMPLICODE_REPO_PATH = ".agents/.amplicode/spring-skills"
    private const val SHARED_SKILLS_DIR_PATH = ".agents/skills"

    private data class SkillLocations(
        val amplicodeRepo: Path,
        val sharedSkillsDir: Path,
        val qwenSkillsDir: Path,
        val claudePluginsFile: Path
    )

    /**
     * Computed once, when the object is first used; a home directory that changes later is not
     * picked up.
     */
    private val hostLocations = SkillLocations(
        amplicodeRepo = expand("~/$AMPLICODE_REPO_PATH"),
        sharedSkillsDir = expand("~/$SHARED_SKILLS_DIR_PATH"),
        qwenSkillsDir = expand("~/.qwen/skills"),
        claudePluginsFile = expand("~/.claude/plugins/installed_plugins.json")
    )

    fun isInstalledFor(agent: McpClientInfo.Name): Boolean = isInstalledFor(agent, hostLocations)

    private fun isInstalledFor(agent: McpClientInfo.Name, target: WslTarget): Boolean {
        return isInstalledFor(agent, wslLocations(target))
    }

    fun wslTargetsNeedingInstall(agents: Set<McpClientInfo.Name>): List<WslTarget> {
        // WSL distributions exist only on Windows hosts, so other systems never need a WSL
        // install.
        if (!SystemInfo.isWindows) return emptyList()
        val targets = WslSkillsHelper.loadInstalledDistributions()
        // Several clients can live in one distribution, so targets are deduplicated to install
        // once per distribution.
        return WslSkillsHelper.detectWslMcpClients(targets)
            .filter { it.client.mcpClientInfo.name in agents && !isInstalledFor(it.client.mcpClientInfo.name, it.target) }
            .map { it.target }
            .distinct()
    }

    private fun isInstalledFor(agent: McpClientInfo.Name, locations: SkillLocations): Boolean {
        return when (agent) {
            // Qwen Code looks up user skills in ~/.qwen/skills (not the shared ~/.agents/skills
            // dir); its entries must resolve into the amplicode repo.
            McpClientInfo.Name.QWEN_CODE -> hasAmplicodeSkillsIn(locations.qwenSkillsDir, locations.amplicodeRepo)
            McpClientInfo.Name.CODEX,
            McpClientInfo.Name.OPEN_CODE,
            McpClientInfo.Name.GEMINI,
            McpClientInfo.Name.KILO_CODE -> hasAmplicodeSkillsIn(locations.sharedSkillsDir, locations.amplicodeRepo)
            McpClientInfo.Name.CLAUDE_CODE -> isClaudePluginInstalled(locations.claudePluginsFile)
            // Other clients: assume installed.
            else -> true
        }
    }

    /**
     * True if `dir` contains at least one entry whose real path resides inside the
     * Amplicode repo clone.
     *
     * Symlinks are resolved with `toRealPath()`, so broken links and paths whose components
     * resolve outside the repo do not count.
     */
    private fun hasAmplicodeSkillsIn(dir: Path, amplicodeRepoPath: Path): Boolean {
        // A missing directory or a plain file means no skills, not an error.
        if (!Files.exists(dir) || !Files.isDirectory(dir)) return false
        // The repo is resolved to its real path too, so the startsWith comparison works when the
        // repo itself sits behind a symlink.
        val repo = runCatching { amplicodeRepoPath.toRealPath() }.getOrNull() ?: return false
        return runCatching {
            // Any I/O failure while listing, such as a denied permission, counts as not installed.
            Files.newDirectoryStream(dir).use { entries ->
                entries.any { entry ->
                    runCatching { entry.toRealPath().startsWith(repo) }.getOrDefault(false)
                }
            }
        }.getOrDefault(false)
    }

    private fun isClaudePluginInstalled(installedPlugins: Path): Boolean {
        if (!Files.isRegularFile(installedPlugins)) return false
        // A plain substring search, so the plugin id anywhere in the file counts, with no JSON
        // parsing.
        return runCatching { installedPlugins.readText().contains("spring-tools@spring-tools") }.getOrDefault(false)
    }

    /**
     * Same relative paths as hostLocations, resolved against the distribution's home instead of
     * the host user's.
     */
    private fun wslLocations(target: WslTarget): SkillLocations =
        SkillLocations(
            amplicodeRepo = target.resolveHomePath(AMPLICODE_REPO_PATH),
            sharedSkillsDir = target.resolveHomePath(SHARED_SKILLS_DIR_PATH),
            qwenSkillsDir = target.resolveHomePath(".qwen/skills"),
            claudePluginsFile = target.resolveHomePath(".claude/plugins/installed_plugins.json")
        )

    private fun expand(path: String): Path = Paths.get(FileUtil.expandUserHome(path))
}
