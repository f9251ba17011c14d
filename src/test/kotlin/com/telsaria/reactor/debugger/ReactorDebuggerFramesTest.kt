package com.telsaria.reactor.debugger

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaStackFrame
import com.intellij.debugger.engine.events.SuspendContextCommandImpl
import com.intellij.debugger.ui.breakpoints.FilteredRequestor
import com.intellij.openapi.util.Disposer
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.sun.jdi.Bootstrap
import com.sun.jdi.VirtualMachine
import com.sun.jdi.event.LocatableEvent
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertNotNull

/**
 * Holds the assembly text that a subscriber's snapshotStack gives back through
 * operatorAssemblyInformation.
 */
class FilterSnapshot(private val info: String) {
    fun operatorAssemblyInformation(): String = info
}

/** An assembly-tracing subscriber whose onNext hands the value on to [FramesTarget.take], where the debugger stops. */
class FilterOnAssemblySubscriber(@JvmField val snapshotStack: FilterSnapshot) {
    fun onNext(t: Any?) = FramesTarget.take(t)
}

/**
 * Main class of the debugged JVM; take is the method the debugger stops in.
 */
object FramesTarget {
    @JvmStatic
    fun take(t: Any?) = t.hashCode()

    @JvmStatic
    fun main(args: Array<String>) {
        // The same argument serves as the assembly text and as the value passed on.
        FilterOnAssemblySubscriber(FilterSnapshot(args[0])).onNext(args[0])
    }
}

class ReactorDebuggerFramesTest {
    private val host = ExampleHost()
    /**
     * Kept in a field so tearDown can kill the debugged process even when the test fails midway.
     */
    private var target: Process? = null

    @AfterEach
    fun tearDown() {
        target?.destroyForcibly()
        Disposer.dispose(host)
    }

    @Test
    fun `the frames of a thread stopped below a traced operator show the operator where it was assembled`(@TempDir folder: Path) {
        val sources = folder.resolve("src/main/java")
        Files.createDirectories(sources.resolve("reactor/core/publisher"))
        Files.writeString(sources.resolve("reactor/core/publisher/Flux.java"), "package reactor.core.publisher;\n\npublic abstract class Flux<T> {\n}\n")
        Files.createDirectories(sources.resolve("com/example"))
        Files.writeString(sources.resolve("com/example/Names.java"), "package com.example;\n\npublic class Names {\n    void filterNames() {\n    }\n}\n")
        val project = host.openProject(folder)

        // findFreePort supplies the port the JDWP agent in the target listens on.
        val port = DebugProcessImpl.findFreePort()
        // suspend=y holds the target before main until a debugger attaches, so no method entry is
        // missed; the test's own class path supplies FramesTarget.
        target = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:$port",
            "-cp", System.getProperty("java.class.path"), FramesTarget::class.java.name,
            "filter ⇢ at com.example.Names.filterNames(Names.java:4)").inheritIO().start()
        // SocketAttach is the JDI connector that attaches to a listening JDWP agent by host name
        // and port.
        val connector = Bootstrap.virtualMachineManager().attachingConnectors().single { it.name() == "com.sun.jdi.SocketAttach" }
        val arguments = connector.defaultArguments().apply { get("hostname")!!.setValue("127.0.0.1"); get("port")!!.setValue("$port") }
        var vm: VirtualMachine? = null
        // Retries up to 100 times at 100 ms, about ten seconds, because the agent may not be
        // listening yet when the process has just started.
        repeat(100) { if (vm == null) vm = runCatching { connector.attach(arguments) }.getOrElse { Thread.sleep(100); null } }
        val process = DebugProcessImpl(project, assertNotNull(vm, "no target VM"), null)
        process.attach()

        val labels = LinkedBlockingQueue<List<String?>>()
        process.requestsManager.createMethodEntryRequest(object : FilteredRequestor {
            // SuspendAll stops every thread of the target while the frames are computed.
            override fun getSuspendPolicy() = "SuspendAll"
            // The requestor's own class filters are off; the JDI class filter added below narrows
            // events to FramesTarget.
            override fun isClassFiltersEnabled() = false
            override fun processLocatableEvent(action: SuspendContextCommandImpl, event: LocatableEvent): Boolean {
                // Entry into other FramesTarget methods, main among them, is passed over by
                // returning false.
                if (event.location().method().name() != "take") return false
                // Frames are computed from the top of the stack, index 0; the container receives
                // them through a callback, hence the blocking queue.
                action.suspendContext!!.activeExecutionStack!!.computeStackFrames(0, object : XExecutionStack.XStackFrameContainer {
                    override fun addStackFrames(stackFrames: MutableList<out XStackFrame>, last: Boolean) {
                        // A frame that is not a JavaStackFrame gives a null label.
                        labels += stackFrames.map { (it as? JavaStackFrame)?.descriptor?.label }
                    }
                    // An error is queued as a one-element list, so the poll below returns and the
                    // assertion shows the message.
                    override fun errorOccurred(errorMessage: String) { labels += listOf(errorMessage) }
                })
                return true
            }
        }).apply { addClassFilter(FramesTarget::class.java.name) }.enable()
        // The agent suspended the VM at start; resuming it lets main run down to take.
        process.virtualMachine.resume()

        // Waits up to 30 seconds for the first batch of frames; null means take was never reached.
        val frames = assertNotNull(labels.poll(30, TimeUnit.SECONDS))
        assertEquals(listOf("take", "filterNames:4, Names (com.example)", "main"), listOf(frames[0]?.substringBefore(':'), frames[1], frames[2]?.substringBefore(':')))
    }
}
