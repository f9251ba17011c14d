/*
 * Builds external commands that run through a shell and runs them in one of two ways. The first
 * blocks and returns the trimmed stdout; the second shows the process in an IDE run console and
 * settles a promise when it ends. createCommandLine applies a caller lambda to a
 * GeneralCommandLine, can wrap it in a pseudo-terminal, and returns a CliRunner. runSync goes
 * through getProcessOutputs, which sorts output text by stream and waits up to a timeout.
 * showConsole attaches attachProcessTerminatedOutput, builds the console on the event thread and
 * only then starts the process. In both paths a non-zero exit code becomes an error that carries
 * the combined output.
 */
package com.telsaria.ampintellij.util

import com.telsaria.ampintellij.ParentDisposable
import com.telsaria.ampintellij.util.ProcessOutput.ALL
import com.telsaria.ampintellij.util.ProcessOutput.ERR
import com.telsaria.ampintellij.util.ProcessOutput.OUT
import com.telsaria.ampintellij.util.ProcessOutput.SYSTEM
import com.telsaria.ampintellij.util.ProcessOutput.UNKNOWN
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.PtyCommandLine
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessOutputType
import com.intellij.execution.process.ScriptRunnerUtil
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.execution.ui.RunContentDescriptorReusePolicy
import com.intellij.execution.ui.RunContentManager
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentWithActions
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo.isLinux
import com.intellij.openapi.util.SystemInfo.isMac
import com.intellij.openapi.util.SystemInfo.isWindows
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.encoding.EncodingManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.terminal.TerminalExecutionConsole
import com.intellij.util.getApplication
import com.intellij.util.io.IdeUtilIoBundle
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promises
import java.io.File
import java.util.regex.Matcher
import javax.swing.Icon

object CliUtil {
    val log = Logger.getInstance(CliUtil::class.java)

    /**
     * On macOS and Linux the command runs as bash -c with exePath followed by "$@", and "bash" is
     * passed as $0. Each param then arrives as its own argument without re-splitting, while bash
     * still parses exePath itself. On Windows it runs through cmd /c. On any other OS exePath runs
     * directly.
     */
    fun GeneralCommandLine.prepareExecutableForCurrentOs(exePath: String, vararg params: String) {
        var absoluteExePath = exePath
        when {
            isMac || isLinux -> {
                // Example: exePath "amp" with params ("a b", "c") runs bash -c 'amp "$@"' bash "a
                // b" c, so amp receives the two arguments "a b" and "c".
                val command = "$exePath \"\$@\""
                this.exePath = "bash"
                addParameters("-c", command, "bash", *params)
            }
            isWindows -> {
                // replaceFirst swaps only the first tilde, which the startsWith check puts at
                // index 0. quoteReplacement keeps any backslash or $ in the home path literal.
                // trimEnd drops a trailing separator, so the following "\" is not doubled.
                val absoluteRegex = Regex("~")
                if (absoluteExePath.startsWith("~\\")) {
                    // Expand a leading ~ to the user's home directory
                    absoluteExePath = absoluteRegex.replaceFirst(absoluteExePath, Matcher.quoteReplacement(StringUtil.trimEnd(System.getProperty("user.home"), File.separator)))
                }
                this.exePath = "cmd"
                addParameters("/c", absoluteExePath, *params)
            }
            else -> {
                this.exePath = absoluteExePath
                addParameters(*params)
            }
        }
    }

    /**
     * init runs before any PTY wrapping, so the PtyCommandLine copy carries the exe, parameters
     * and environment the lambda set. The process inherits the parent environment as a console and
     * decodes output with the IDE's default charset.
     */
    fun createCommandLine(withPty: Boolean = false, init: GeneralCommandLine.() -> Unit): CliRunner {
        var generalCommandLine = GeneralCommandLine()
            .withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.CONSOLE)
            .withCharset(EncodingManager.getInstance().defaultCharset)

        generalCommandLine.init()
        // Outside Windows the command becomes a PtyCommandLine with 2500 initial columns. On
        // Windows no PTY is used; TERM is set to xterm only when the caller left it unset.
        if (withPty) {
            if (!isWindows) {
                generalCommandLine = PtyCommandLine(generalCommandLine)
                    .withInitialColumns(2500)
                    .withConsoleMode(false)
            } else {
                generalCommandLine.environment.putIfAbsent("TERM", "xterm")
            }
        }

        log.info("Created cli: ${generalCommandLine.commandLineString} with env: ${generalCommandLine.environment}")
        return CliRunner(generalCommandLine)
    }

    /**
     * Holds only the command line. Every run calls getProcessHandler and so starts a new process,
     * which lets one runner be run more than once.
     */
    class CliRunner internal constructor(val commandLine: GeneralCommandLine) {
        /**
         * Recursive destruction also stops the children of the bash or cmd wrapper; soft killing
         * asks the process to stop before it is forced.
         */
        private fun getProcessHandler(): KillableProcessHandler = KillableProcessHandler(commandLine).apply {
            setShouldDestroyProcessRecursively(true)
            setShouldKillProcessSoftly(true)
        }

        /**
         * Success holds the trimmed stdout. Failure covers a start error, a timeout, or a non-zero
         * exit whose message is the combined output. timeout is in milliseconds, and forced
         * termination is given twice that long.
         */
        fun runSync(timeout: Long = 5 * 1000, initHandler: KillableProcessHandler.() -> Unit = {}): Result<String> {
            return runCatching {
                val processHandler = getProcessHandler()
                initHandler(processHandler)
                // On a timeout or another error the process may still be running, so it is
                // terminated before the exception is rethrown; runCatching then wraps it.
                val processOutputs = try {
                    getProcessOutputs(processHandler, ScriptRunnerUtil.STDOUT_OR_STDERR_OUTPUT_KEY_FILTER, timeout)
                } catch (e: Throwable) {
                    if (!processHandler.isProcessTerminated) {
                        ScriptRunnerUtil.terminateProcessHandler(processHandler, timeout * 2, null)
                    }
                    throw e
                }

                if (!processHandler.isProcessTerminated) {
                    ScriptRunnerUtil.terminateProcessHandler(processHandler, timeout * 2, null)
                }

                // The exit code is read only once the process has terminated, because it is
                // available only at that point.
                if (processHandler.isProcessTerminated && processHandler.exitCode != 0) {
                    log.warn("Unsuccessful execution:\n${processOutputs[ProcessOutput.ALL]}")
                    throw ExecutionException(processOutputs[ProcessOutput.ALL])
                }

                // A process that wrote nothing to stdout has no OUT entry, so the result falls
                // back to "".
                processOutputs[ProcessOutput.OUT] ?: ""
            }
        }

        /**
         * Returns at once; the listener settles the promise when the process ends. If the process
         * handler cannot be created, the catch rejects the promise here.
         */
        fun showConsole(project: Project, title: String, icon: Icon? = null, initConsole: ConsoleInitializer.() -> Unit = {}): AsyncPromise<String> {
            val asyncPromise = AsyncPromise<String>()
            asyncPromise.onError { output -> log.warn("Unsuccessful execution:\n$output") }
            try {
                val processHandler = getProcessHandler().apply {
                    // The listener is registered before startNotify, so no output is lost before
                    // it starts collecting.
                    attachProcessTerminatedOutput(asyncPromise)
                }

                getApplication().invokeLater {
                    val consoleInitializer = ConsoleInitializer(project, processHandler, title, icon)
                    consoleInitializer.initConsole()

                    val descriptor = consoleInitializer.descriptor
                    val defaultExecutor = DefaultRunExecutor.getRunExecutorInstance()
                    RunContentManager.getInstance(project).showRunContent(defaultExecutor, descriptor)
                    // Notification starts only after the console has attached to the handler and
                    // its tab is shown, so the console receives the output from the first line.
                    processHandler.startNotify()
                }
            } catch (e: Throwable) {
                asyncPromise.setError(e)
            }
            return asyncPromise
        }

        /**
         * Property initializers run in declaration order, so console, layoutUi, actions and
         * descriptor exist before the init block uses them. initConsole runs after init has added
         * the content.
         */
        class ConsoleInitializer(project: Project, processHandler: KillableProcessHandler, title: String, icon: Icon? = null) {
            val console = createConsole(project, processHandler)
            val layoutUi = RunnerLayoutUi.Factory.getInstance(project)
                .create("none", title, title, ParentDisposable.getInstance(project))
            var actions = DefaultActionGroup()
            val descriptor = RunContentDescriptor(console, processHandler, console.component, title, icon).also {
                it.setAutoFocusContent(true)
                // A new descriptor whose display name equals this one's, which is the title, may
                // take over this tab, so repeated runs with the same title reuse it.
                it.reusePolicy = object : RunContentDescriptorReusePolicy() {
                    override fun canBeReusedBy(newDescriptor: RunContentDescriptor): Boolean {
                        return newDescriptor.displayName == it.displayName
                    }
                }
            }

            init {
                val component = ComponentWithActions.Impl(actions, "RunToolbarLeftSide", null, null, console.component)
                val content = layoutUi.createContent("none", component, title, icon, console.preferredFocusableComponent)
                layoutUi.addContent(content)
            }
        }
    }

    /**
     * Every chunk of text goes into ALL. Chunks whose key passes outputFilter also go into their
     * own stream bucket. On a non-zero exit the promise is rejected with the trimmed ALL text; on
     * exit 0 it resolves with the trimmed stdout, or "" if there was none.
     */
    fun ProcessHandler.attachProcessTerminatedOutput(
        asyncPromise: AsyncPromise<String>,
        outputFilter: Condition<Key<*>> = ScriptRunnerUtil.STDOUT_OR_STDERR_OUTPUT_KEY_FILTER
    ) {
        val output = mutableMapOf<ProcessOutput, StringBuilder>()
        addProcessListener(object : ProcessAdapter() {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                output
                    .getOrPut(ALL, { StringBuilder() })
                    .append(event.text)

                if (outputFilter.value(outputType)) {
                    // Keys that pass the filter but are not system, stdout or stderr are filed
                    // under UNKNOWN.
                    val processOutput = when (outputType) {
                        ProcessOutputType.SYSTEM -> SYSTEM
                        ProcessOutputType.STDOUT -> OUT
                        ProcessOutputType.STDERR -> ERR
                        else -> UNKNOWN
                    }
                    output.getOrPut(processOutput) { StringBuilder() }.append(event.text)
                }
            }

            override fun processTerminated(event: ProcessEvent) {
                if (event.exitCode != 0) {

                    asyncPromise.setError(Promises.createError(output[ALL]?.toString().orEmpty().trim(), false))
                } else {
                    asyncPromise.setResult(output[OUT]?.toString().orEmpty().trim())
                }
            }
        })
    }

    /**
     * Registers the collecting listener, starts notification, then blocks in waitFor. Streams that
     * produced no text have no key in the result. The timeout message shows whole seconds: for
     * example 5000 ms gives "5" and 1500 ms gives "1".
     */
    @Throws(ExecutionException::class)
    fun getProcessOutputs(processHandler: ProcessHandler, outputTypeFilter: Condition<Key<*>>, timeout: Long): Map<ProcessOutput, String> {
        val output = mutableMapOf<ProcessOutput, StringBuilder>()
        processHandler.addProcessListener(object : ProcessAdapter() {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                output
                    .getOrPut(ALL, { StringBuilder() })
                    .append(event.text)

                if (outputTypeFilter.value(outputType)) {
                    val processOutput = when (outputType) {
                        ProcessOutputType.SYSTEM -> SYSTEM
                        ProcessOutputType.STDOUT -> OUT
                        ProcessOutputType.STDERR -> ERR
                        else -> UNKNOWN
                    }
                    output.getOrPut(processOutput) { StringBuilder() }.append(event.text)
                }
            }
        })

        processHandler.startNotify()

        if (!processHandler.waitFor(timeout)) {
            throw ExecutionException(IdeUtilIoBundle.message("script.execution.timeout", (timeout / 1000).toString()))
        }

        // Each bucket is trimmed once here, after the whole output has been gathered.
        return output.mapValues { it.value.toString().trim() }
    }

    /**
     * Uses a TerminalExecutionConsole when it accepts the handler. Otherwise it uses a
     * ConsoleViewImpl searching all project scope and honoring readOnly. Either way the console
     * attaches to the handler before it is returned.
     */
    fun createConsole(project: Project, processHandler: ProcessHandler, readOnly: Boolean = true): ConsoleView {
        val console: ConsoleView = if (TerminalExecutionConsole.isAcceptable(processHandler)) {
            TerminalExecutionConsole(project, processHandler)
        } else {
            val searchScope = GlobalSearchScope.allScope(project)
            ConsoleViewImpl(project, searchScope, readOnly, true)
        }
        console.attachToProcess(processHandler)
        return console
    }
}
