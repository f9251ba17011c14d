/*
 * Once per application state, checks whether the IDE logs show the headless plugin installer
 * handling this plugin, and reports the logged result as an install-from-skill statistics event.
 * Work starts in appFrameCreated and moves off the UI thread. From there detectOnce calls
 * findInstallResult, which walks the log files, and findInstallResultIn, which reads each file
 * backwards and tests every line with extractInstallResult. The persisted
 * skillInstallDetectionPerformed flag is the only shared state, and it is set whether or not a
 * result was found.
 */
package com.telsaria.amplicode.analytics.impl.registrars

import com.telsaria.ampjpb.config.AmplicodeApplicationStateComponent
import com.telsaria.ampjpb.util.AmplicodeUpdateService
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.plugins.HeadlessPluginsInstaller
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import kotlin.io.path.name
import kotlin.streams.asSequence
import org.apache.commons.io.input.ReversedLinesFileReader
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path

class CliInstallDetector : AppLifecycleListener {

    override fun appFrameCreated(commandLineArgs: List<String>) {
        // The work runs on a pooled thread because it lists and reads log files, and any Throwable
        // is only logged as a warning so it never reaches the listener caller.
        ApplicationManager.getApplication().executeOnPooledThread {
            try {
                detectOnce()
            } catch (t: Throwable) {
                logger<CliInstallDetector>().warn("Skill install detection failed", t)
            }
        }
    }

    private fun detectOnce() {
        val state = AmplicodeApplicationStateComponent.getInstance()
        if (state.skillInstallDetectionPerformed) return

        val installResult = findInstallResult()

        // The flag is set before the event is sent, so a run that finds nothing is never repeated,
        // and a failure in register or the update check is not retried on the next start.
        state.skillInstallDetectionPerformed = true

        if (installResult == null) return

        Event.register(
            event = AmplicodeStatisticsEvents.INSTALL_FROM_SKILL,
            project = null,
            "result" to installResult
        )

        // This is reached only when a result was found.
        AmplicodeUpdateService.checkAndAddRepositoryIfNeed()
    }

    // Scans IDE log files, newest first, and returns the first install result found
    private fun findInstallResult(): String? {
        val logDir = PathManager.getLogPath().let(Path::of)
        if (!Files.isDirectory(logDir)) return null

        // use closes the directory stream, and sorting by modification time puts the newest log
        // first, so the most recent install message wins.
        val logFiles = Files.list(logDir).use { stream ->
            stream.asSequence()
                .filter { it.isInstallLog() }
                .sortedByDescending { Files.getLastModifiedTime(it) }
                .toList()
        }

        for (file in logFiles) {
            // The first file that yields a result ends the scan, and older files are not read.
            findInstallResultIn(file)?.let { return it }
        }
        return null
    }

    private fun findInstallResultIn(file: Path): String? {
        // Reading lines from the end returns the last matching line in the file, and
        // generateSequence stops when readLine returns null at the start of the file. A file that
        // cannot be read is only debug-logged and yields null, so the scan moves on to the next
        // file.
        try {
            ReversedLinesFileReader.builder()
                .setPath(file)
                .setCharset(StandardCharsets.UTF_8)
                .get()
                .use { reader ->
                    for (line in generateSequence { reader.readLine() }) {
                        val result = extractInstallResult(line)
                        if (result != null) return result
                    }
                }
        } catch (t: Throwable) {
            logger<CliInstallDetector>().debug("Cannot read log file: $file", t)
        }
        return null
    }

    // Takes the message the headless installer logged between its marker and the plugin id,
    // ignoring the "looking" progress lines
    private fun extractInstallResult(line: String): String? {
        val markerIdx = line.indexOf(HEADLESS_INSTALLER_MARKER)
        if (markerIdx == -1) return null

        // The search starts at the marker, so a plugin id that appears only before the marker does
        // not match.
        val pluginIdIdx = line.indexOf("com.telsaria.amplicode", markerIdx)
        if (pluginIdIdx == -1) return null

        // Only the text between the marker and the plugin id is searched; for a line containing
        // "HeadlessPluginsInstaller - Installed: com.telsaria.amplicode" the message is
        // "Installed".
        val between = line.substring(markerIdx + HEADLESS_INSTALLER_MARKER.length, pluginIdIdx)
        // The regex skips a dash and takes everything up to the first colon. If the text between
        // marker and id has no colon, find fails and the line yields null.
        val message = MESSAGE_REGEX.find(between)?.groupValues?.get(1)?.trim() ?: return null

        // Blank messages and those containing "looking" (case-sensitive) yield null, so the
        // backward scan keeps going to earlier lines.
        return message.takeIf { it.isNotEmpty() && !message.contains(LOOKING_MESSAGE) }
    }

    private fun Path.isInstallLog(): Boolean {
        // Matches idea.log and any other name shaped idea.*.log in the log directory.
        return name.startsWith("idea.") && name.endsWith(".log")
    }
}

/**
 * The installer class's simple name is what identifies its lines in the log.
 */
private val HEADLESS_INSTALLER_MARKER = HeadlessPluginsInstaller::class.java.simpleName
private val MESSAGE_REGEX = Regex("""\s*-\s*([^:]+):""")

private const val LOOKING_MESSAGE = "looking"
