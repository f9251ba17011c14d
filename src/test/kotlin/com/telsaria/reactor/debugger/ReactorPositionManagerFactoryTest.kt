/*
 * Checks that the registered position-manager factories make the Reactor position manager only for
 * a project that holds a reactor.core.publisher.Flux source. They must make none when that class
 * is absent, or when the idea.build property carries the build string the test name calls
 * Ultimate. positionManagers writes a pom.xml, and the Flux stub when asked. It opens the folder
 * through the host and wraps the project in a DebugProcess whose only working method is
 * getProject. It then asks every factory of the extension point.
 */
package com.telsaria.reactor.debugger

import com.intellij.debugger.PositionManager
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.engine.DebugProcess
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertIs
import kotlin.test.assertEquals

class ReactorPositionManagerFactoryTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() {
        // The second test sets idea.build, and a system property lives for the whole JVM, so
        // clearing it here keeps it out of later tests.
        System.clearProperty("idea.build")
        Disposer.dispose(host)
    }

    /** The position managers the registered factories make for a debug process of the project. */
    private fun positionManagers(folder: Path, withReactor: Boolean): List<PositionManager> {
        Files.writeString(folder.resolve("pom.xml"), "<project/>")
        if (withReactor) {
            val publisher = Files.createDirectories(folder.resolve("src/main/java/reactor/core/publisher"))
            Files.writeString(publisher.resolve("Flux.java"), "package reactor.core.publisher;\n\npublic abstract class Flux<T> {\n}\n")
        }
        val project = host.openProject(folder)
        // Every method is delegated to a proxy that throws, so a factory that touches anything but
        // the project fails with that method's name instead of getting a default.
        val process = object : DebugProcess by unused() {
            override fun getProject(): Project = project
        }
        // mapNotNull drops factories that return null, so the list holds only managers actually
        // made; the tests expect exactly one or none.
        return PositionManagerFactory.EP_NAME.extensionList.mapNotNull { it.createPositionManager(process) }
    }

    private fun unused(): DebugProcess = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(DebugProcess::class.java)) { _, method, _ ->
        throw UnsupportedOperationException(method.name)
    } as DebugProcess

    @Test
    fun `debugging a project that uses Reactor gets the Reactor position manager`(@TempDir folder: Path) {
        assertIs<ReactorPositionManager>(positionManagers(folder, withReactor = true).single())
    }

    @Test
    fun `no Reactor position manager without Reactor in the project or on an Ultimate IDE`(@TempDir without: Path, @TempDir ultimate: Path) {
        assertEquals(emptyList(), positionManagers(without, withReactor = false))
        // Set only after the first check, so the first project sees no property; the second folder
        // has Flux, leaving the build string as the only reason for an empty list.
        System.setProperty("idea.build", "IU-251.0")
        assertEquals(emptyList(), positionManagers(ultimate, withReactor = true))
    }
}
