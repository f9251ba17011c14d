/*
 * Launches the VS Code command-line tool to open a local file, optionally at the caret, after
 * first opening the file's npm project root if one is found. start looks up that root in a read
 * action, then runs the blocking launches on the IO dispatcher under a 6-second timeout. Each
 * openFile call tries the platform's candidate executables in order until one starts, and every
 * failure reaches the caller as CommandRunException.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.isFile
import com.intellij.util.PathUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class OpenInVSCodeTask(
        private val virtualFile: VirtualFile,
        private val caretLocation: CaretLocation?
) {
    /**
     * Must be called from a coroutine; files outside the local file system are skipped silently.
     */
    suspend fun start() {
        // Does not support open external files
        if (!virtualFile.isInLocalFileSystem) return

        // The root lookup reads the VFS, so it runs in a read action before the switch to the IO
        // dispatcher.
        val workspaceRoot = readAction { virtualFile.findNpmProjectRootDir() }

        withContext(Dispatchers.IO) {
            try {
                // runInterruptible turns the timeout's cancellation into a thread interrupt, so a
                // blocked waitFor is released once 6000 ms pass.
                withTimeout(6000L) {
                    runInterruptible {
                        if (workspaceRoot != null) {
                            openFile(createFilePath(workspaceRoot))
                        }
                        // The root is opened first so that this second -r call reuses that window
                        // for the file; with no root, only the file is opened.
                        openFile(createFilePath(virtualFile, caretLocation))
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // This catch must stay before the generic one, because
                // TimeoutCancellationException is itself an Exception and would otherwise get the
                // generic handling.
                throw CommandRunException("Command execution time-out", e)
            } catch (e: java.lang.Exception) {
                throw CommandRunException(e.message, e)
            }
        }
    }

    private fun openFile(filepath: String): Process {
        val possibleExecutables = getExecutablePaths()
        assert(possibleExecutables.isNotEmpty())
        var lastException: Exception? = null
        // The loop moves to the next candidate only when starting the process throws; a process
        // that starts but exits with a nonzero code is still returned. Interrupts are rethrown so
        // the timeout also stops the loop.
        for (executable in possibleExecutables) {
            try {
                return openFile(executable, filepath)
            } catch (e: InterruptedException) {
                throw e
            } catch (e: Exception) {
                lastException = e
            }
        }

        // Reached only when every candidate failed; it rethrows the error from the last one tried.
        throw requireNotNull(lastException)
    }

    private fun openFile(executable: String, filepath: String): Process {
        val logger = Logger.getInstance(OpenInVSCodeTask::class.java)
        // -r reuses an open window, and -g lets the path carry a location suffix.
        val command = listOf(executable, "-r", "-g", filepath)
        if (logger.isDebugEnabled) {
            logger.debug("Executing command: ${command.joinToString(separator = " ")}")
        }
        val process = ProcessBuilder()
                .command(executable, "-r", "-g", filepath)
                .inheritIO()
                .start()
        // Blocks until the CLI exits; inheritIO routes its output to the IDE process's own
        // streams.
        process.waitFor()
        if (logger.isDebugEnabled) {
            logger.debug(if (process.exitValue() == 0) {
                "Command successfully executed"
            } else {
                "Command executed with error: ${process.errorReader().readText()}"
            })
        }
        return process
    }

    private fun createFilePath(file: VirtualFile, caretLocation: CaretLocation? = null): String {
        // in VSCode Windows paths in format C:\path\to\file and Linux/Mac paths in format /path/to/file

        val filePath = PathUtil.toSystemDependentName(file.path)

        // Executable path needs to be ended with suffix from CaretLocation
        val locationPostfix = if (caretLocation == null || !file.isFile) {
            ""
        } else {
            caretLocation.createPostfix() ?: ""
        }

        return filePath + locationPostfix
    }

    /**
     * Returns paths of possible VS Code executables.
     * Mac OS and Windows supports multiple installation methods.
     */
    private fun getExecutablePaths(): List<String> {
        val paths =
                when {
                    // Mac tries the app bundle's binary before relying on code being on PATH; any
                    // other unknown OS throws, and start wraps that as CommandRunException.
                    SystemInfo.isMac -> listOf(
                            "/Applications/Visual Studio Code.app/Contents/Resources/app/bin/code",
                            "code")
                    SystemInfo.isWindows -> listOf("code.cmd", "code")
                    SystemInfo.isLinux -> listOf("code")
                    else -> throw IllegalStateException("Unknown platform")
                }

        // When this registry flag is set, every candidate gets /wrong/path appended, so each
        // launch fails and the error path runs.
        if (Registry.`is`("com.telsaria.amplicode.frontend.vscode.emulateError")) {
            return paths.map { "$it/wrong/path" }
        }

        return paths
    }

    class CommandRunException(message: String?, cause: Throwable) : Exception(message, cause)
}
