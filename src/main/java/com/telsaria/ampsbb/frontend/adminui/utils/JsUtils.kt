/*
 * Locates Node.js, npm and npx executables for the current OS and reads a tool's version by
 * running it with --version. Each finder passes a tool name, optional extensions and a list of
 * default directories to FileUtils.findExecutables. Those directories are fixed per-OS locations
 * followed by Homebrew and nvm version folders.
 */
package com.telsaria.ampsbb.frontend.adminui.utils

import com.telsaria.ampintellij.util.CliUtil
import com.telsaria.ampjpb.util.FileUtils
import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.EnvironmentUtil
import com.intellij.util.SystemProperties
import com.intellij.util.text.SemVer
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.absolutePathString
import kotlin.io.path.exists
import kotlin.io.path.listDirectoryEntries
import kotlin.io.path.name

object JsUtils {
    fun isJsPluginEnabled(): Boolean = PluginManagerCore.getPlugins().any { "JavaScript" == it.pluginId.idString && it.isEnabled }

    fun findNodeExecutables(): Sequence<Path> {
        // Only node hits are also checked for the OS executable flag and passed through
        // nodePathFilter; npm and npx results are returned as found.
        return FileUtils.findExecutables("node", defaultDirs = getNodeDefaultPaths())
            .filter { path -> Files.isExecutable(path) && nodePathFilter(path) }
    }

    fun findNodeExecutableDirs(): Sequence<Path> {
        // Yields the parent directory of each node hit in the same order, without removing
        // duplicates.
        return findNodeExecutables().map { it.parent }
    }

    fun findNpmExecutables(): Sequence<Path> {
        return FileUtils.findExecutables("npm", getNpmExtensions(), getNpmDefaultPaths())
    }

    fun findNpxExecutables(): Sequence<Path> {
        return FileUtils.findExecutables("npx", getNpmExtensions(), getNpxDefaultPaths())
    }

    /**
     * Uses the last non-blank output line with leading v characters stripped, so output "v18.17.0"
     * parses as 18.17.0. An unparsable line or all-blank output throws inside mapCatching and so
     * becomes a failed Result instead of an exception.
     */
    fun tryLoadVersion(path: Path): Result<SemVer> {
        return CliUtil.run {
                createCommandLine(true) {
                    prepareExecutableForCurrentOs(path.absolutePathString(), "--version")
                }
            }.runSync().mapCatching { out ->
            out.lines().last { it.isNotBlank() }.let { ver ->
                SemVer.parseFromText(ver.trimStart('v'))
                    ?: throw IllegalArgumentException("Can't parse version from: $out")
            }
        }
    }

    /**
     * The fixed OS directory comes first, then Homebrew entries on macOS, then nvm version
     * directories; an unrecognised OS gets only the nvm paths.
     */
    private fun getNodeDefaultPaths(): List<String> {
        return when {
            SystemInfo.isWindows -> listOf("C:/Program Files/nodejs")
            SystemInfo.isLinux -> listOf("/usr/bin")
            SystemInfo.isMac -> listOf("/usr/local/bin") + getPathFromHomeBrew()
            else -> emptyList()
        } + getPathsFromNvm()
    }

    private fun getNpmDefaultPaths(): List<String> {
        return when {
            // Windows also searches the .bin folder under the global node_modules.
            SystemInfo.isWindows -> listOf("C:/Program Files/nodejs", "C:/Program Files/nodejs/node_modules/.bin")
            SystemInfo.isLinux -> listOf("/usr/bin")
            SystemInfo.isMac -> listOf("/usr/local/bin") + getPathFromHomeBrew()
            else -> emptyList()
        } + getPathsFromNvm()
    }

    private fun getNpxDefaultPaths(): List<String> = getNpmDefaultPaths()

    /**
     * Off Windows, both the bare name and a js extension are tried.
     */
    private fun getNpmExtensions(): List<String> =
        if (SystemInfo.isWindows) PathEnvironmentVariableUtil.getWindowsExecutableFileExtensions() else listOf("", "js")

    private fun getPathFromHomeBrew(): Sequence<String> {
        val brewDirs =
            sequenceOf("/usr/local/Cellar/node", "/opt/homebrew/Cellar/node").map { Path.of(it) }.filter { it.exists() }

        // /opt/homebrew/bin is always appended after any per-version Cellar directories.
        return brewDirs.flatMap { getVersionsPaths(it) } + sequenceOf("/opt/homebrew/bin")
    }

    private fun getPathsFromNvm(): Sequence<String> {
        var nvmDir = EnvironmentUtil.getValue("NVM_DIR") ?: EnvironmentUtil.getValue("NVM_HOME")

        // On Unix an unset or empty variable falls back to ~/.nvm; elsewhere a null value yields
        // no nvm paths.
        if (SystemInfo.isUnix && StringUtil.isEmpty(nvmDir)) {
            nvmDir = SystemProperties.getUserHome() + "/.nvm"
        }
        if (nvmDir == null) {
            return emptySequence()
        }

        val nvmPath = Path.of(nvmDir)
        if (nvmPath.exists().not()) {
            return emptySequence()
        }

        // If there is no versions/node folder, version folders are looked for directly in the nvm
        // directory.
        val versionsDir = nvmPath.resolve("versions/node").let { if (it.exists()) it else nvmPath }

        return getVersionsPaths(versionsDir)
    }

    /**
     * Keeps entries whose names parse as SemVer once leading v is trimmed, sorts them by path in
     * descending order, and uses each one's bin subfolder when it exists. A failed directory
     * listing gives an empty sequence.
     */
    private fun getVersionsPaths(dir: Path): Sequence<String> = runCatching {
        dir.listDirectoryEntries().asSequence()
            .filter { SemVer.parseFromText(it.name.trimStart('v')) != null }
            .sortedDescending()
            .map { path ->
                path.resolve("bin").let { if (it.exists()) it else path }
                    .absolutePathString()
            }
    }.getOrDefault(emptySequence())

    /**
     * On Windows any path containing Microsoft HPC Pack is rejected, and on Unix only the exact
     * path /usr/sbin/node is; other OSes accept every path.
     */
    private fun nodePathFilter(path: Path): Boolean = when {
        SystemInfo.isWindows -> "Microsoft HPC Pack" !in path.absolutePathString()
        SystemInfo.isUnix -> "/usr/sbin/node" != path.absolutePathString()
        else -> true
    }
}
