/*
 * Starts a real JVM under JDWP running ReactorTarget, attaches the IDE's DebugProcessImpl to it,
 * and checks how the top frame of each onNext call of MapOnAssemblySubscriber is shown.
 * AssemblySnapshot and MapOnAssemblySubscriber carry the members the assertions depend on,
 * snapshotStack and operatorAssemblyInformation, so the target runs on the test classpath alone.
 * The project holds a Flux stub so that the factory makes the Reactor manager. A method-entry
 * request filtered to that class queues each onNext top frame, and the test reads the two frames
 * in argument order.
 */
package com.telsaria.reactor.debugger

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.JavaStackFrame
import com.intellij.debugger.engine.events.SuspendContextCommandImpl
import com.intellij.debugger.ui.breakpoints.FilteredRequestor
import com.intellij.openapi.util.Disposer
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
import kotlin.test.assertIs
import kotlin.test.assertNotNull

/** What a Reactor operator keeps of where it was assembled. */
class AssemblySnapshot(private val info: String) {
    fun operatorAssemblyInformation(): String = info
}

/** A subscriber of Reactor's assembly tracing: its onNext frames are the ones the position manager shows. */
class MapOnAssemblySubscriber(@JvmField val snapshotStack: AssemblySnapshot) {
    /**
     * hashCode only gives onNext a body; it is the entry into this method that the debugger
     * request catches.
     */
    fun onNext(t: Any?) = t.hashCode()
}

object ReactorTarget {
    @JvmStatic
    fun main(args: Array<String>) = args.forEach { MapOnAssemblySubscriber(AssemblySnapshot(it)).onNext(it) }
}

class ReactorStackFrameTest {
    private val host = ExampleHost()
    /**
     * Kept in a field so tearDown can kill the target even when an assertion fails before the
     * debugger lets it finish.
     */
    private var target: Process? = null

    @AfterEach
    fun tearDown() {
        target?.destroyForcibly()
        Disposer.dispose(host)
    }

    @Test
    fun `the frames view shows an onNext frame of an assembly subscriber as the operator at its assembly line, one without assembly information as it is`(@TempDir folder: Path) {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        val sources = folder.resolve("src/main/java")
        Files.createDirectories(sources.resolve("reactor/core/publisher"))
        Files.writeString(sources.resolve("reactor/core/publisher/Flux.java"), "package reactor.core.publisher;\n\npublic abstract class Flux<T> {\n}\n")
        Files.createDirectories(sources.resolve("com/example"))
        Files.writeString(sources.resolve("com/example/Names.java"), "package com.example;\n\npublic class Names {\n    void upper() {\n    }\n}\n")
        val project = host.openProject(folder)

        val port = DebugProcessImpl.findFreePort()
        // suspend=y holds the target at start until the debugger attaches and resumes it, so no
        // onNext runs before the request below exists.
        target = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:$port",
            "-cp", System.getProperty("java.class.path"), ReactorTarget::class.java.name,
            "map ⇢ at com.example.Names.upper(Names.java:4)", "[no operator assembly information]").inheritIO().start()
        val connector = Bootstrap.virtualMachineManager().attachingConnectors().single { it.name() == "com.sun.jdi.SocketAttach" }
        val arguments = connector.defaultArguments().apply { get("hostname")!!.setValue("127.0.0.1"); get("port")!!.setValue("$port") }
        var vm: VirtualMachine? = null
        // Retries the attach up to 100 times, 100 ms apart, since the target's JDWP socket may not
        // be listening yet; after about ten seconds vm stays null and assertNotNull fails.
        repeat(100) { if (vm == null) vm = runCatching { connector.attach(arguments) }.getOrElse { Thread.sleep(100); null } }
        val process = DebugProcessImpl(project, assertNotNull(vm, "no target VM"), null)
        process.attach()
        // The Flux stub in the project makes the Reactor manager the single position manager of
        // this process.
        assertIs<ReactorPositionManager>(process.positionManagers.single())

        // the top frame as the debugger's frames view shows it, made by the position managers
        val frames = LinkedBlockingQueue<Result<JavaStackFrame>>()
        // SuspendAll stops the whole target at each entry, and the class filter added below limits
        // the request to MapOnAssemblySubscriber.
        process.requestsManager.createMethodEntryRequest(object : FilteredRequestor {
            override fun getSuspendPolicy() = "SuspendAll"
            override fun isClassFiltersEnabled() = false
            override fun processLocatableEvent(action: SuspendContextCommandImpl, event: LocatableEvent): Boolean {
                // Method entry also fires for the constructor, so only onNext entries are queued.
                if (event.location().method().name() != "onNext") return false
                // A failure is queued as a Result so it surfaces on the test thread through
                // getOrThrow instead of being lost on the debugger thread.
                frames += runCatching { action.suspendContext!!.activeExecutionStack!!.topFrame as JavaStackFrame }
                return true
            }
        }).apply { addClassFilter(MapOnAssemblySubscriber::class.java.name) }.enable()
        process.virtualMachine.resume()

        // Waits up to 30 seconds for the first onNext, which belongs to the subscriber with
        // assembly information.
        val descriptor = assertNotNull(frames.poll(30, TimeUnit.SECONDS)?.getOrThrow()).descriptor
        assertEquals("upper:4, Names (com.example)", descriptor.label)
        assertEquals("map", descriptor.valueMarkup.text)
        val position = descriptor.sourcePosition
        assertEquals("Names.java" to 3, position.file.name to position.line)
        // The second subscriber's frame has no value markup: without assembly information it is
        // shown as an ordinary frame.
        assertEquals(null, assertNotNull(frames.poll(30, TimeUnit.SECONDS)).getOrThrow().descriptor.valueMarkup)
    }
}
