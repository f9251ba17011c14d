package com.telsaria.mcp.server.toolkitWelcome

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.readText
import kotlin.io.path.writeText

/**
 * Reads and writes the WSL2 `networkingMode` setting used by the Windows "mirrored" networking
 * mode that makes a service bound to `localhost` inside distro reachable from Windows (and vice
 * versa) without any port-forwarding shims.
 *
 * Detection runs the `wslinfo --networking-mode` CLI inside the target. The result is cached per
 * target and invalidated explicitly after [enableMirroredMode] writes the file.
 */
object WslMirroredModeHelper {

    private val LOG = Logger.getInstance(WslMirroredModeHelper::class.java)

    private const val WSL2_SECTION = "wsl2"
    private const val NETWORKING_MODE_KEY = "networkingMode"
    private const val MIRRORED_VALUE = "mirrored"

    /**
     * Per-distro cache of mirrored-mode detection so we don't run `wslinfo --networking-mode` per
     * target on every probe. Populated lazily; cleared by [enableMirroredMode] after a successful
     * write.
     */
    private val modeCache = ConcurrentHashMap<String, Boolean>()

    /**
     * Returns true when [target]'s WSL instance is in `mirrored` networking mode, as reported by
     * `wslinfo --networking-mode`. Returns null on non-Windows or when state can't be determined.
     */
    fun isMirroredMode(target: WslSkillsHelper.WslTarget): Boolean? {
        // A cached value is returned without rerunning the CLI; only the change made by
        // enableMirroredMode clears the cache, so a mode changed elsewhere is not seen until then.
        modeCache[target.id]?.let { return it }
        val detected = detectMirroredMode(target)
        // Null results are not cached, so an undetermined state is retried on the next call
        // instead of being stuck.
        if (detected != null) modeCache[target.id] = detected
        return detected
    }

    private fun detectMirroredMode(target: WslSkillsHelper.WslTarget): Boolean? {
        if (!SystemInfo.isWindows) return null
        val output = target.runCapturing(listOf("wslinfo", "--networking-mode")) ?: return null
        // Exact, case-sensitive match on the CLI output; any other mode string yields false rather
        // than null.
        return output == MIRRORED_VALUE
    }

    /** Resolves the path to the .wslconfig file for the current Windows user. */
    fun wslConfigPath(): Path = Paths.get(System.getProperty("user.home"), ".wslconfig")

    /**
     * Sets `[wsl2] networkingMode=mirrored` in %UserProfile%\.wslconfig. Idempotent — if the
     * setting is already `mirrored`, returns success without touching the file. Returns
     * [EnableResult.Failed] if the file cannot be read or written.
     */
    fun enableMirroredMode(): EnableResult {
        return runCatching {
            val path = wslConfigPath()
            // A missing file is treated as empty, so the first write creates it holding just the
            // wsl2 section.
            val originalText = if (Files.exists(path)) path.readText() else ""
            val ini = IniDocument.parse(originalText)
            val current = ini[WSL2_SECTION, NETWORKING_MODE_KEY]
            // The existing value is compared ignoring case, so "Mirrored" counts as already
            // enabled and the file is left untouched.
            if (current.equals(MIRRORED_VALUE, ignoreCase = true)) {
                return@runCatching EnableResult.AlreadyEnabled
            }
            ini[WSL2_SECTION, NETWORKING_MODE_KEY] = MIRRORED_VALUE
            path.writeText(ini.render())
            // Drop cached detection — the user just flipped the mode (pending restart).
            modeCache.clear()
            EnableResult.Written(path)
        }.getOrElse { e ->
            LOG.warn("Failed to enable mirrored mode in .wslconfig", e)
            // Falls back to the exception class name so the Failed payload is never null.
            EnableResult.Failed(e.message ?: e.javaClass.simpleName)
        }
    }

    /** Outcome of [enableMirroredMode]. */
    sealed class EnableResult {
        /** `.wslconfig` was already configured for mirrored mode — nothing changed. */
        data object AlreadyEnabled : EnableResult()

        /** `.wslconfig` was updated; the change takes effect after `wsl --shutdown`. */
        data class Written(val path: Path) : EnableResult()

        /** Reading or writing failed; the payload is the exception message or its class name. */
        data class Failed(val message: String) : EnableResult()
    }
}
