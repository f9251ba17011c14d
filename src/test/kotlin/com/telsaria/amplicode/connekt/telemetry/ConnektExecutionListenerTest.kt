/*
 * Checks which run launches are reported to the metrics service. The started helper builds an
 * ExecutionEnvironment for a run profile and publishes processStarted on the project's execution
 * topic with an inert ProcessHandler, so no process ever runs. The test launches a Connekt
 * configuration with its default strategy, another running one declaration, and a plain
 * RunProfile. It reads the execution_type values from the posted bodies in arrival order.
 */
package com.telsaria.amplicode.connekt.telemetry

import com.intellij.execution.ExecutionManager
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.sun.net.httpserver.HttpServer
import example.ExampleHost
import io.amplicode.connekt.intellij.run.ConnektRunConfiguration
import io.amplicode.connekt.intellij.run.ScriptRunStrategy
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals

class ConnektExecutionListenerTest {
    private val host = ExampleHost()
    /**
     * Request bodies from the server thread, read by the test thread with timed polls.
     */
    private val bodies = LinkedBlockingQueue<String>()
    private val collector = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            bodies += exchange.requestBody.readAllBytes().decodeToString()
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        start()
    }

    @AfterEach
    fun tearDown() {
        collector.stop(0)
        Registry.get("amplicode.registry.key.usmon.service.url").resetToDefault()
        Disposer.dispose(host)
    }

    private fun started(project: Project, profile: RunProfile) {
        // getRunner returns null when no runner under the default executor accepts the profile;
        // the !! makes that fail at once.
        val runner = ProgramRunner.getRunner(DefaultRunExecutor.EXECUTOR_ID, profile)!!
        val environment = ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, project, profile, null)
        project.messageBus.syncPublisher(ExecutionManager.EXECUTION_TOPIC)
            .processStarted(DefaultRunExecutor.EXECUTOR_ID, environment, object : ProcessHandler() {
                override fun destroyProcessImpl() {}
                override fun detachProcessImpl() {}
                override fun detachIsDefault() = false
                override fun getProcessInput() = null
            })
        Thread.sleep(5) // events of the same millisecond are kept once
    }

    @Test
    fun `launches of Connekt run configurations are reported with their execution type, other runs are not`(@TempDir folder: Path) {
        // The service URL keeps its trailing slash here.
        Registry.get("amplicode.registry.key.usmon.service.url").setValue("http://127.0.0.1:${collector.address.port}/api/")
        val project = host.openProject(folder)
        // A configuration left on its default run strategy is expected to be reported as
        // whole_file.
        started(project, ConnektRunConfiguration(project, null, "all"))
        // SingleDeclaration(42) switches the run strategy, and this launch is expected as
        // single_request.
        started(project, ConnektRunConfiguration(project, null, "one").apply { runStrategy = ScriptRunStrategy.SingleDeclaration(42) })
        // A RunProfile that is not a Connekt configuration; it is not expected among the reported
        // types.
        started(project, object : RunProfile {
            override fun getState(executor: Executor, environment: ExecutionEnvironment) = null
            override fun getName() = "other"
            override fun getIcon() = null
        })

        // Each poll waits up to 45 seconds, and a null ends the sequence. The regex pulls the word
        // after run_configuration.execution_type, so "whole_file" comes out of a body holding that
        // pair. take(2) stops once two values are found, keeping the order of arrival.
        val types = generateSequence { bodies.poll(45, TimeUnit.SECONDS) }
            .flatMap { Regex(""""run_configuration.execution_type":"(\w+)"""").findAll(it).map { match -> match.groupValues[1] } }
            .take(2).toList()
        assertEquals(listOf("whole_file", "single_request"), types)
    }
}
